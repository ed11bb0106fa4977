/*
 * Handles each edit of the SMS code field. It refreshes the activity's input state and verify
 * button, the same two calls the phone field watcher makes.
 */
package com.calmevex.student4.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class SmsCodeWatcher implements TextWatcher {
    final SmsVerifyActivity activity;

    SmsCodeWatcher(SmsVerifyActivity ac) {
        this.activity = ac;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.updateInputState();
        activity.updateVerifyButtonState();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
