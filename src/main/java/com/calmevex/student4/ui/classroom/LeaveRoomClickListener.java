/*
 * Click handler that sets result code 100, logs out through the presenter, then finishes the
 * activity.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class LeaveRoomClickListener implements View.OnClickListener {

    final ClassRoomActivity activity;

    LeaveRoomClickListener(ClassRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Set before finish so that 100 is the result the caller gets back.
        activity.setResult(100);
        activity.presenter.logout();
        activity.finish();
    }
}
