package com.calmevex.student4.ui.course;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.CancelLeaveBean;
import com.calmevex.student4.network.ResultObserver;

/**
 * Handles cancelling a leave. Success resets the lesson's leave status to 0 and refreshes the page
 * data.
 */
class CancelLeaveCallback extends ResultObserver<CancelLeaveBean> {

    final CoursePathFragment fragment;

    CancelLeaveCallback(CoursePathFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(CancelLeaveBean result) {
        ToastUtils.showToast(R.string.main_class_cancel_success);

        // The success toast above shows even when result is null or its data is false; in that
        // case the dialog stays open and nothing is refreshed.
        if (result != null && result.isData()) {
            fragment.leaveDialog.dismiss();
            fragment.lessonAdapter.updateLeaveStatus(fragment.classSchId, 0);
            if (fragment.lessonBean != null) {
                fragment.refreshJavaScriptData(fragment.lessonBean);
            }
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        switch (code) {
            // This code takes the same path as a successful cancel: status reset and data refresh.
            case 3030:
                ToastUtils.showToast(R.string.main_class_cancel_success);
                fragment.lessonAdapter.updateLeaveStatus(fragment.classSchId, 0);
                if (fragment.lessonBean != null) {
                    fragment.refreshJavaScriptData(fragment.lessonBean);
                }
                break;
            case 3031:
                ToastUtils.showToast(R.string.main_class_has_been_started);
                break;
            default:
                ToastUtils.showToast(R.string.main_class_cancel_fail);
                break;
        }

        // The leave dialog closes on every failure code.
        fragment.leaveDialog.dismiss();
    }
}
