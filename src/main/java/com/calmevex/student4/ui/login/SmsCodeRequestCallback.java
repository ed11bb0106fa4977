/*
 * Handles the result of checking a phone number and SMS code. The callback keeps the phone and
 * code it was created with. On success it passes both to the password change screen and finishes
 * the verification screen.
 */
package com.calmevex.student4.ui.login;

import android.content.Intent;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.ResultObserver;

class SmsCodeRequestCallback extends ResultObserver<BaseBean> {
    final SmsVerifyActivity activity;
    final String phoneNumber;
    final String smsCode;

    SmsCodeRequestCallback(SmsVerifyActivity ac, String phone, String code) {
        this.activity = ac;
        this.phoneNumber = phone;
        this.smsCode = code;
    }

    @Override
    protected void onRequestFailed(int errorCode, String errorMessage) {
        activity.loadingDialog.dismiss();
        ToastUtils.showImageToast(ErrorMessages.getErrorMessage(errorCode, errorMessage), R.drawable.login_icon_tip);
        // Codes 401, 402, 403, 408, 409 and 410 move focus to the code field. Codes 104 and 407
        // move it to the phone field. Any other code leaves focus unchanged.
        switch (errorCode) {
            case 401:
            case 402:
            case 403:
            case 408:
            case 409:
            case 410:
                activity.phoneInput.clearFocus();
                activity.verifyCodeInput.requestFocus();
                break;
            case 104:
            case 407:
                activity.verifyCodeInput.clearFocus();
                activity.phoneInput.requestFocus();
                break;
        }
    }

    @Override
    protected void onSuccess(BaseBean bean) {
        activity.loadingDialog.dismiss();
        // The password change screen receives the phone and code under the keys phoneNumber and
        // smsCode.
        Intent intent = new Intent(activity, ModifyPasswordActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("smsCode", smsCode);
        activity.startActivity(intent);
        activity.finish();
    }
}
