package com.calmevex.student4.ui.course;

import com.calmevex.student4.entity.ClassRoomBean;
import com.calmevex.student4.network.ResultObserver;

/**
 * Handles the classroom-info request. Success and failure both end in openClassRoom, so a failed
 * lookup still enters with the current type.
 */
class LoadCoursePathCallback extends ResultObserver<ClassRoomBean> {

    final CoursePathActivity activity;

    LoadCoursePathCallback(CoursePathActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(ClassRoomBean result) {
        activity.loadingDialog.dismiss();
        activity.requesting = false;
        if (result.getData().getCoursePattern() == 1) {
            // Course pattern 1 forces type 4 before entering. Any other pattern keeps the existing
            // type.
            activity.type = 4;
            activity.openClassRoom();
        } else {
            activity.openClassRoom();
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        activity.loadingDialog.dismiss();
        activity.requesting = false;
        activity.openClassRoom();
    }
}
