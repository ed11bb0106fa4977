/*
 * Click handler that empties the phone number field on the verification screen.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class SmsClearPhoneListener implements View.OnClickListener {
    final SmsVerifyActivity activity;

    SmsClearPhoneListener(SmsVerifyActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.phoneInput.setText("");
    }
}
