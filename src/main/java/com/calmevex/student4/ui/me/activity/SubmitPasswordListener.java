/*
 * Click handler that forwards a tap to the PasswordActivity's changePassword method, where the
 * work is done.
 */
package com.calmevex.student4.ui.me.activity;

import android.view.View;

/**
 * 点击改密
 */

class SubmitPasswordListener implements View.OnClickListener {

    final  PasswordActivity activity;
    SubmitPasswordListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changePassword();
    }
}
