/*
 * TextWatcher that, on every text change, runs LoginActivity.filterInput on the activity's
 * password field, then refreshes the clear buttons and the password login button; the before and
 * after callbacks do nothing.
 */
package com.calmevex.student4.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class LoginFieldWatcherFour implements TextWatcher {

    final LoginActivity activity;

    LoginFieldWatcherFour(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LoginActivity.filterInput(this.activity, this.activity.passwordEditText);
        this.activity.refreshPsClearButtons();
        this.activity.refreshPasswordLoginButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
