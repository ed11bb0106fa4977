/*
 * ClassRoomActivity.showEvaluate passes this to runOnUiThread; it hands the H5 evaluation bean to
 * the activity's room layout and does nothing if that field is null when it runs.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.entity.H5EvaluateBean;

class ShowEvaluateRunnable
        implements Runnable {
    final ClassRoomActivity activity;
    final H5EvaluateBean evaluateBean;

    ShowEvaluateRunnable(ClassRoomActivity paramClassRoomActivity, H5EvaluateBean paramH5EvaluateBean) {
        this.activity = paramClassRoomActivity;
        this.evaluateBean = paramH5EvaluateBean;
    }

    @Override
    public void run() {
        RoomLayoutImp roomLayout = this.activity.roomLayout;
        if (roomLayout != null)
            roomLayout.showEvaluate(this.evaluateBean);
    }
}
