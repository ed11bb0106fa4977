/*
 * Handles the login-type response for LoginActivity. On success it closes the loading indicator
 * and passes the response to the static LoginActivity.onLoginTypeResult. On failure it closes the
 * indicator, stores the entered phone and reports the failure. It then moves focus or switches to
 * the SMS form depending on the error code, and finally shows a dialog or a toast.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.entity.LoginTypeBean;

class LoginTypeObserver extends ResultObserver<LoginTypeBean> {
    final LoginActivity loginActivity;

    LoginTypeObserver(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    protected void onSuccess(LoginTypeBean response) {
        loginActivity.dismissLoading();
        LoginActivity.onLoginTypeResult(loginActivity, response);
    }

    @Override
    protected void onRequestFailed(int errorCode, String message) {
        loginActivity.dismissLoading();
        // The typed phone is saved even though the request failed.
        AppPrefs.getInstance().setPhone(loginActivity.phone);
        LogReporter.reportOperation(1, 2,
                "[\u5bc6\u7801]\u767b\u5f55\u5931\u8d25" + message);
        // The field reaction here is independent of the message chain below, so both run. For
        // example, 3016 switches the layout and then still reaches the final else and shows a
        // toast.
        switch (errorCode) {
            case 103:
                loginActivity.passwordEditText.requestFocus();
                break;
            case 104:
                loginActivity.psPhoneEditText.requestFocus();
                break;
            case 3016:
                // Setting loginMode to 1 goes together with showing the SMS layout. The phone
                // typed in the password form is copied over so it does not have to be entered
                // again.
                loginActivity.loginMode = 1;
                loginActivity.smsLoginLayout.setVisibility(View.VISIBLE);
                loginActivity.passwordLoginLayout.setVisibility(View.GONE);
                loginActivity.phoneEditText.setText(loginActivity.psPhoneEditText.getText());
                break;
            default:
                break;
        }

        // Unlike the version check, a timeout here passes 3 to showTimeoutDialog.
        if (errorCode == 10003) {
            loginActivity.showTimeoutDialog(3);
        } else if (errorCode == 101 || errorCode == 500) {
            loginActivity.showConnectError(errorCode, 1);
        } else {
            ToastUtils.showImageToast(ErrorMessages.getErrorMessage(errorCode, message), R.drawable.login_icon_tip);
        }
    }
}
