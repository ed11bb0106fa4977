/*
 * Handles the result of the verification code send request for the login screen; both outcomes
 * first dismiss the loading indicator.
 */
package com.calmevex.student4.ui.login;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.ResultObserver;

// 验证码发送接口回调
class CodeSendCallback extends ResultObserver<BaseBean> {

    final LoginActivity loginActivity;

    CodeSendCallback(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    protected void onRequestFailed(int statusCode, String message) {
        this.loginActivity.dismissLoading();
        // The toast text comes from ErrorMessages for this status code and server message, and is
        // shown with the login tip icon.
        ToastUtils.showImageToast(ErrorMessages.getErrorMessage(statusCode, message), R.drawable.login_icon_tip);
    }

    @Override
    protected void onSuccess(BaseBean result) {
        this.loginActivity.dismissLoading();
        // On success the activity's countdown step runs before the success toast is shown.
        this.loginActivity.onCountDownTick();
        ToastUtils.showToastById(R.string.login_toast_code_success);
    }
}
