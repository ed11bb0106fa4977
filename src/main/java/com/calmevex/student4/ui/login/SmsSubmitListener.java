/*
 * Click handler that starts the activity's verification code check.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class SmsSubmitListener implements View.OnClickListener {
    final SmsVerifyActivity activity;

    SmsSubmitListener(SmsVerifyActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.checkVerifyCode();
    }
}
