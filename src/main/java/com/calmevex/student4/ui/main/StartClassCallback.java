/*
 * Handles the start-class request for MainActivity: success moves on to loadEnterLessonDetail,
 * while failure clears the loading state, reports the failed operation through LogReporter, then
 * reacts to the error code with a toast, a dialog or a change to the student fragment.
 */
package com.calmevex.student4.ui.main;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.ui.classroom.ClassRoomRoles;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.widget.ConfirmDialog;

class StartClassCallback extends ResultObserver<BaseBean> {
    final MainActivity activity;

    StartClassCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(BaseBean data) {
        // Unlike the failure path, success leaves the loading dialog up and isRequesting set while
        // the lesson detail loads.
        activity.loadEnterLessonDetail();
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        activity.loadingDialog.dismiss();
        activity.isRequesting = false;
        // A missing lesson is reported with class id -1 instead of throwing.
        int classId = activity.lesson != null ? activity.lesson.getClassId() : -1;
        LogReporter.reportClassOperation(3, 5, ClassRoomRoles.getRoleName(activity.classRoomType), activity.lessonId, classId);
        if (code == 3009) {
            ToastUtils.showToastById(R.string.main_class_room_not_start);
        } else if (code == 3002 || code == 3008 || code == 3010 || code == 3017 || code == 3018) {
            ToastUtils.showToast(activity.getString(R.string.main_class_course_adjust, code));
            if (activity.studentFragment != null) {
                activity.studentFragment.resetClassState(true);
            }
        } else if (code == 3028) {
            // The dialog cannot be cancelled or dismissed by an outside touch, so the user must
            // press its confirm button, which has no extra action.
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessage(R.string.class_room_error_user_has_in);
            dialog.hideTitle();
            dialog.setPositiveButton(R.string.common_sure, null);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            if (activity.studentFragment != null) {
                activity.studentFragment.resetClassState(true);
            }
        } else if (code == 3029) {
            if (activity.studentFragment != null) {
                activity.studentFragment.showLeaveDialog(true);
            }
        } else if (code == 3032) {
            if (activity.studentFragment != null) {
                activity.studentFragment.showClassStarted();
            }
        } else {
            ToastUtils.showToast(msg);
        }
    }
}
