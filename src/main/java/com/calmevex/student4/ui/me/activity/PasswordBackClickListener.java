/*
 * Sends the title bar's back button through the activity's onBackPressed, so it also hides the
 * keyboard as the system back key does.
 */
package com.calmevex.student4.ui.me.activity;

import android.view.View;

class PasswordBackClickListener implements View.OnClickListener {
    final PasswordActivity activity;

    PasswordBackClickListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
