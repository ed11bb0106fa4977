/*
 * TextWatcher that, on every text change, refreshes the SMS login views and then the SMS login
 * button; the before and after callbacks do nothing.
 */
package com.calmevex.student4.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class LoginFieldWatcherTwo implements TextWatcher {

    final LoginActivity activity;

    LoginFieldWatcherTwo(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.refreshSmsViews();
        this.activity.refreshSmsLoginButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
