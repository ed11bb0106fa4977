/*
 * Handles a cancel-leave response for StudentFragment and passes the caller's show flag back to
 * onLessonCancelled on success.
 */
package com.calmevex.student4.ui.main;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.CancelLeaveBean;
import com.calmevex.student4.network.ResultObserver;

class CancelLeaveCallback extends ResultObserver<CancelLeaveBean> {
    final StudentFragment fragment;
    final boolean show;

    CancelLeaveCallback(StudentFragment fragment, boolean show) {
        this.fragment = fragment;
        this.show = show;
    }

    @Override
    protected void onSuccess(CancelLeaveBean data) {
        fragment.onLessonCancelled(show);
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        // Code 3030 takes the same path as success, so the fragment still updates; 3031 and every
        // other code only show a toast.
        if (code == 3030) {
            fragment.onLessonCancelled(show);
        } else if (code == 3031) {
            ToastUtils.showToastById(R.string.main_class_has_been_started);
        } else {
            ToastUtils.showToastById(R.string.main_class_cancel_fail);
        }
    }
}
