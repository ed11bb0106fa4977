/*
 * Click handler that empties the PasswordActivity's oldPasswordEdit field and leaves
 * newPasswordEdit as it is.
 */
package com.calmevex.student4.ui.me.activity;

import android.view.View;

class ClearNewPasswordListener implements View.OnClickListener {

    final  PasswordActivity activity;
    ClearNewPasswordListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.oldPasswordEdit.setText("");
    }
}
