/*
 * Handles the login request made from a TaskFragment: success passes the LoginBean to
 * startMainClass, and any failure only shows a toast.
 */
package com.calmevex.student4.ui.main;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.ErrorReporter;

class TaskLoginCallback extends ResultObserver<LoginBean> {
    final TaskFragment taskFragment;

    TaskLoginCallback(TaskFragment taskFragment) {
        this.taskFragment = taskFragment;
    }

    @Override
    protected void onSuccess(com.calmevex.student4.entity.LoginBean loginBean) {
        this.taskFragment.startMainClass(loginBean);
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        // Code 3026 shows its own toast and reports 90002 with the server message to
        // ErrorReporter, then returns so the generic network error toast is skipped.
        if (code == 3026) {
            ToastUtils.showToastById(R.string.main_class_tch_not_exist);
            ErrorReporter.reportError(0, 90002, msg);
            return;
        }
        ToastUtils.showToastById(R.string.network_error);
    }
}
