/*
 * Click listener for the forced password change screen that forwards every click to
 * submitPassword, where the matching and format checks happen.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

// 提交按钮点击监听
class PasswordSubmitClickListener implements View.OnClickListener {

    final ForceModifyPasswordActivity activity;

    PasswordSubmitClickListener(ForceModifyPasswordActivity forceModifyPasswordActivity) {
        this.activity = forceModifyPasswordActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.submitPassword();
    }
}
