/*
 * Handles the reply to a cancel-leave request for a CoursePathFragment, reading and changing the
 * fragment's leaveDialog, lessonAdapter, classSchId and lessonBean directly. A success whose data
 * flag is true dismisses the dialog, sets the leave status for classSchId back to 0 in the adapter
 * and reopens the current lesson. A failure picks a toast by its code, and one code repeats the
 * success path.
 */
package com.calmevex.student4.ui.course;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.CancelLeaveBean;
import com.calmevex.student4.network.ResultObserver;

/**
 * Handles cancelling a leave. Success resets the lesson's leave status to 0 and opens the lesson
 * again.
 */
class CancelLeaveCallback extends ResultObserver<CancelLeaveBean> {

    final CoursePathFragment fragment;

    CancelLeaveCallback(CoursePathFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(CancelLeaveBean result) {
        // The success toast is shown before the data check, so a null result or a false data flag
        // still shows it but leaves the dialog open and the status unchanged.
        ToastUtils.showToastById(R.string.main_class_cancel_success);

        if (result != null && result.isData()) {
            fragment.leaveDialog.dismiss();
            fragment.lessonAdapter.updateDuty(fragment.classSchId, 0);
            if (fragment.lessonBean != null) {
                fragment.openLesson(fragment.lessonBean);
            }
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        switch (code) {
            // This code takes the same path as a successful cancel: status reset, lesson reopened.
            case 3030:
                ToastUtils.showToastById(R.string.main_class_cancel_success);
                fragment.lessonAdapter.updateDuty(fragment.classSchId, 0);
                if (fragment.lessonBean != null) {
                    fragment.openLesson(fragment.lessonBean);
                }
                break;
            case 3031:
                ToastUtils.showToastById(R.string.main_class_has_been_started);
                break;
            default:
                ToastUtils.showToastById(R.string.main_class_cancel_fail);
                break;
        }

        // This sits after the switch, so every failure code closes the leave dialog, including the
        // one that reopens the lesson.
        fragment.leaveDialog.dismiss();
    }
}
