/*
 * Click handler that asks the activity to send a verification code by calling sendVerifyCode.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class SmsRetryListener implements View.OnClickListener {
    final SmsVerifyActivity activity;

    SmsRetryListener(SmsVerifyActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.sendVerifyCode();
    }
}
