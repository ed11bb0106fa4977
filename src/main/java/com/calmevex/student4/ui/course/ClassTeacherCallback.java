/*
 * Handles the response of a request that yields a LoginBean: success hands the bean to the
 * fragment's login dialog, and failure shows a toast chosen by the returned code.
 */
package com.calmevex.student4.ui.course;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.ErrorReporter;

class ClassTeacherCallback extends ResultObserver<LoginBean> {
    final CoursePathFragment fragment;

    ClassTeacherCallback(CoursePathFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(LoginBean loginBean) {
        fragment.showLoginDialog(loginBean);
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        // Only code 3026 gets its own message and an ErrorReporter call with the server message;
        // any other code shows the generic network toast.
        if(code == 3026) {
            ToastUtils.showToastById(R.string.main_class_tch_not_exist);
            ErrorReporter.reportError(0, 90002, msg);
        } else {
            ToastUtils.showToastById(R.string.network_error);
        }
    }
}
