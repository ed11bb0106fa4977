/*
 * Empties the activity's secondPassword field whenever the view this listener is attached to is
 * clicked, using the activity reference stored at construction.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class ClearNewPasswordListener implements View.OnClickListener {
    final ForceModifyPasswordActivity activity;

    ClearNewPasswordListener(ForceModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.secondPassword.setText("");
    }
}
