/*
 * Handles a request result on the SMS verification screen. Both outcomes dismiss the loading
 * dialog. Failure shows a mapped error toast. Success calls the activity's
 * registerNetworkReceiver, then shows a success toast.
 */
package com.calmevex.student4.ui.login;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.ResultObserver;

class SmsVerifyCallback extends ResultObserver<BaseBean> {
    final SmsVerifyActivity activity;

    SmsVerifyCallback(SmsVerifyActivity ac) {
        this.activity = ac;
    }

    @Override
    protected void onRequestFailed(int errorCode, String errorMessage) {
        activity.loadingDialog.dismiss();
        ToastUtils.showImageToast(ErrorMessages.getErrorMessage(errorCode, errorMessage), R.drawable.login_icon_tip);
    }

    @Override
    protected void onSuccess(BaseBean bean) {
        activity.loadingDialog.dismiss();
        // This runs before the toast, so the activity's method is in place by the time the user
        // sees confirmation.
        activity.registerNetworkReceiver();
        ToastUtils.showToastById(R.string.login_toast_code_success);
    }
}
