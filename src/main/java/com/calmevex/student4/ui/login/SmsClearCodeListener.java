/*
 * Click handler that empties the SMS code field on the verification screen.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class SmsClearCodeListener implements View.OnClickListener {
    final SmsVerifyActivity activity;

    SmsClearCodeListener(SmsVerifyActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.verifyCodeInput.setText("");
    }
}
