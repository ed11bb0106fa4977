/*
 * Handles the login request made from a StudentFragment: a successful LoginBean goes straight to
 * startMainClass, while any failure only shows a toast.
 */
package com.calmevex.student4.ui.main;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.ErrorReporter;

class StudentLoginCallback extends ResultObserver<LoginBean> {
    final StudentFragment studentFragment;

    StudentLoginCallback(StudentFragment studentFragment) {
        this.studentFragment = studentFragment;
    }

    @Override
    protected void onSuccess(com.calmevex.student4.entity.LoginBean loginBean) {
        studentFragment.startMainClass(loginBean);
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        // Code 3026 gets its own toast and is also sent to ErrorReporter as 90002 with the server
        // message; every other code shows the generic network error toast.
        if (code == 3026) {
            ToastUtils.showToastById(R.string.main_class_tch_not_exist);
            ErrorReporter.reportError(0, 90002,msg);
        } else {
            ToastUtils.showToastById(R.string.network_error);
        }
    }
}
