/*
 * Switches both password fields between readable and masked text whenever the check box changes.
 * Checked uses HideReturnsTransformationMethod and shows the text. Unchecked uses
 * PasswordTransformationMethod and masks it. Either way, moveCursorToEnd then places the cursor at
 * the end of the focused field.
 */
package com.calmevex.student4.ui.login;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class PasswordVisibilityListener2 implements CompoundButton.OnCheckedChangeListener {
    private final ModifyPasswordActivity activity;

    PasswordVisibilityListener2(ModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.firstPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            activity.secondPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            activity.firstPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            activity.secondPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Runs after both fields have their new transformation, for either state.
        activity.moveCursorToEnd();
    }
}
