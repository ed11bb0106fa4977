/*
 * Switches both password fields on the forced password change screen together: checked sets
 * HideReturnsTransformationMethod so the characters are visible, and unchecked sets
 * PasswordTransformationMethod so they are masked.
 */
package com.calmevex.student4.ui.login;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

// 密码可见性开关监听
class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    final ForceModifyPasswordActivity activity;

    PasswordVisibilityListener(ForceModifyPasswordActivity forceModifyPasswordActivity) {
        this.activity = forceModifyPasswordActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            this.activity.firstPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            this.activity.secondPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            this.activity.firstPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            this.activity.secondPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Runs after the switch in both branches, so the cursor ends up after the last character
        // of the focused field.
        this.activity.moveCursorToEnd();
    }
}
