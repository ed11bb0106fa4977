/*
 * Response handler for a classroom lookup that calls enterClassRoom on success and on failure
 * alike, after dismissing the loading dialog and clearing isRequesting.
 */
package com.calmevex.student4.ui.main;

import com.calmevex.student4.entity.ClassRoomBean;
import com.calmevex.student4.network.ResultObserver;

class ClassRoomCallback extends ResultObserver<ClassRoomBean> {
    final MainActivity activity;

    ClassRoomCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(ClassRoomBean data) {
        activity.loadingDialog.dismiss();
        activity.isRequesting = false;
        // Only course pattern 1 changes classRoomType, to 4; any other pattern keeps the type
        // already stored on the activity.
        if (data.getData().getCoursePattern() == 1) {
            activity.classRoomType = 4;
            activity.enterClassRoom();
        } else {
            activity.enterClassRoom();
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        activity.loadingDialog.dismiss();
        activity.isRequesting = false;
        activity.enterClassRoom();
    }
}
