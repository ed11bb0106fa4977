/*
 * Handles the result of a leave or cancel-leave request for a TaskFragment, passing the
 * isCancelLeave flag given at construction back through onClassCancelled when the request
 * succeeds.
 */
package com.calmevex.student4.ui.main;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.CancelLeaveBean;
import com.calmevex.student4.network.ResultObserver;

class CancelLeaveCallback2 extends ResultObserver<CancelLeaveBean> {
    final TaskFragment taskFragment;
    final boolean isCancelLeave;

    CancelLeaveCallback2(TaskFragment taskFragment, boolean isCancelLeave) {
        this.taskFragment = taskFragment;
        this.isCancelLeave = isCancelLeave;
    }

    @Override
    protected void onSuccess(com.calmevex.student4.entity.CancelLeaveBean cancelLeaveBean) {
        taskFragment.onClassCancelled(isCancelLeave);
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        // Code 3030 is treated exactly like success, so the fragment updates as if the request
        // went through; 3031 and every other code only show a toast and leave the fragment
        // untouched.
        if (code == 3030) {
            taskFragment.onClassCancelled(isCancelLeave);
            return;
        }
        if (code == 3031) {   // 课程已经开始
            ToastUtils.showToastById(R.string.main_class_has_been_started);
            return;
        }
        ToastUtils.showToastById(R.string.main_class_cancel_fail);
    }
}
