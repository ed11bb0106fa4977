/*
 * Click handler that hides the soft keyboard by calling AppUtils.hideSoftInput with each of the
 * PasswordActivity's two password fields in turn.
 */
package com.calmevex.student4.ui.me.activity;

import android.view.View;

import app.util.AppUtils;

/**
 * 隐藏软键盘
 */
class HideKeyboardListener implements View.OnClickListener {
    final  PasswordActivity activity;
    HideKeyboardListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.hideSoftInput(activity, activity.oldPasswordEdit);
        AppUtils.hideSoftInput(activity, activity.newPasswordEdit);
    }
}
