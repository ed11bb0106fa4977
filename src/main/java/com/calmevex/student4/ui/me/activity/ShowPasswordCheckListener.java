/*
 * Toggles plain-text display for both password fields together: checked shows the characters
 * through HideReturnsTransformationMethod, and unchecked masks them again with
 * PasswordTransformationMethod.
 */
package com.calmevex.student4.ui.me.activity;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

class ShowPasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
    final PasswordActivity activity;

    ShowPasswordCheckListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            activity.oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            activity.newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            activity.oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Swapping the transformation method can reset the caret, so the caret is put back at the
        // end of the focused field.
        activity.moveCursorToEnd();
    }
}
