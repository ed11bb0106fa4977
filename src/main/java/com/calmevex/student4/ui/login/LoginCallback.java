/*
 * Result observer for the SMS-code login request on LoginActivity. Success dismisses loading and
 * passes the LoginBean to LoginActivity.onLoginResult. Failure dismisses loading, reports the
 * failure through LogReporter, moves focus according to the status code, then shows a timeout
 * dialog, a connection error or a toast.
 */
package com.calmevex.student4.ui.login;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.LogReporter;

class LoginCallback extends ResultObserver<LoginBean> {

    final LoginActivity loginActivity;

    LoginCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    protected void onSuccess(LoginBean result) {
        this.loginActivity.dismissLoading();
        LoginActivity.onLoginResult(this.loginActivity, result);
    }

    @Override
    protected void onRequestFailed(int statusCode, String message) {
        this.loginActivity.dismissLoading();
        String errorMessage = "[验证码]登录失败" + message;
        LogReporter.reportOperation(1, 2, errorMessage);
        // Codes 104 and 407 move focus to the phone field, and codes 401 to 403 and 408 to 410
        // move it to the SMS field; any other code leaves focus where it is.
        switch (statusCode) {
            case 104:
            case 407:
                this.loginActivity.smsEditText.clearFocus();
                this.loginActivity.phoneEditText.requestFocus();
                break;
            case 401:
            case 402:
            case 403:
            case 408:
            case 409:
            case 410:
                this.loginActivity.phoneEditText.clearFocus();
                this.loginActivity.smsEditText.requestFocus();
                break;
        }
        // Runs after the focus step for every code: 10003 opens the timeout dialog, 101 and 500
        // show the connection error, and any other code shows a toast with the ErrorMessages text.
        if (statusCode == 10003) {
            this.loginActivity.showTimeoutDialog(2);
        } else if (statusCode == 101 || statusCode == 500) {
            this.loginActivity.showConnectError(statusCode, 1);
        } else {
            ToastUtils.showImageToast(ErrorMessages.getErrorMessage(statusCode, message), R.drawable.login_icon_tip);
        }
    }
}
