/*
 * Click handler that empties the PasswordActivity's newPasswordEdit field and leaves the other
 * password field untouched.
 */
package com.calmevex.student4.ui.me.activity;

import android.view.View;

class ClearConfirmPasswordListener implements View.OnClickListener {
    final  PasswordActivity activity;
    ClearConfirmPasswordListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.newPasswordEdit.setText("");
    }
}
