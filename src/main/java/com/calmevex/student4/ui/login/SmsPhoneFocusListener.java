/*
 * Checks the phone number when focus moves from the phone field to the code field. It shows a tip
 * toast if the number is empty or fails the activity's phone check.
 */
package com.calmevex.student4.ui.login;

import android.text.TextUtils;
import android.view.View;

import app.util.ToastUtils;

import com.calmevex.student4.R;

class SmsPhoneFocusListener implements View.OnFocusChangeListener {
    final SmsVerifyActivity activity;

    SmsPhoneFocusListener(SmsVerifyActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The check runs only when the code field is the one gaining focus. The focus move is
        // never blocked, only a toast is shown.
        if (!hasFocus && activity.verifyCodeInput.hasFocus()) {
            String phone = activity.phoneInput.getPhoneText();
            if (!TextUtils.isEmpty(phone) && activity.isValidPhone(phone)) {
                return;
            }
            ToastUtils.showImageToastById(R.string.login_toast_right_phone, R.drawable.login_icon_tip);
        }
    }
}
