/*
 * Handles the reply to the request made before a lesson is opened from CoursePathActivity. Success
 * leaves the loading dialog and the requesting flag as they are and calls fetchLessonInfo. Failure
 * clears both, reports the failed operation, and then picks a reaction by code: a toast plus a
 * reload of the path, a confirm dialog whose button reloads, the fragment's leave or
 * already-started views, or the server's message as a toast.
 */
package com.calmevex.student4.ui.course;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.ui.classroom.ClassRoomRoles;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.widget.ConfirmDialog;

class EnterCoursePathCallback extends ResultObserver<BaseBean> {

    final CoursePathActivity activity;

    EnterCoursePathCallback(CoursePathActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(BaseBean result) {
        activity.fetchLessonInfo();
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        activity.loadingDialog.dismiss();
        activity.requesting = false;

        // The lesson may be null at this point, and then -1 is reported as the class id.
        int classSchId = activity.lesson != null ? activity.lesson.getClassId() : -1;
        LogReporter.reportClassOperation(3, 5, ClassRoomRoles.getRoleName(activity.type), activity.lessonId, classSchId);

        // These six codes share one path: the code is formatted into the toast text, and the path
        // fragment reloads with true.
        if (code == 3002 || code == 3008 || code == 3009 || code ==3010 ||code == 3017 || code == 3018) {
            ToastUtils.showToast(activity.getString(R.string.main_class_course_adjust, code));

            // Each branch that uses pathFragment checks it for null, so with no fragment only the
            // toast or dialog appears.
            if (activity.pathFragment != null) {
                activity.pathFragment.reloadData(true);
            }
        } else if (code == 3028) {
            // 身份占用提示
            ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setMessage(R.string.class_room_error_user_has_in);
            confirmDialog.showSingleButton();
            confirmDialog.setConfirmButton(R.string.common_sure, v -> {
                if (activity.pathFragment != null) {
                    activity.pathFragment.reloadData(true);
                }
            });
            // With back and outside taps both blocked, the confirm button is the only way to close
            // the dialog, so the reload always runs.
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        } else if (code == 3029) {
            if (activity.pathFragment != null) {
                activity.pathFragment.showLeaveDialog();
            }
        } else if (code == 3032) {
            if (activity.pathFragment != null) {
                activity.pathFragment.showAlreadyStarted();
            }
        } else {
            ToastUtils.showToast(msg);
        }
    }
}
