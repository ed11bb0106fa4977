/*
 * Click handler that hides the soft keyboard for both the phone and code fields, whichever one
 * currently has it shown.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

import app.util.AppUtils;

class SmsShowKeyboardListener implements View.OnClickListener {
    final SmsVerifyActivity activity;

    SmsShowKeyboardListener(SmsVerifyActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideSoftInput(activity, activity.phoneInput);
        AppUtils.hideSoftInput(activity, activity.verifyCodeInput);
    }
}
