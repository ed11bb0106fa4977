/*
 * Handles each edit of the second password field on the password change screen. It removes
 * disallowed characters, then refreshes the field's delete icon and the confirm button's state.
 */
package com.calmevex.student4.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class ModifyPasswordSecondWatcher implements TextWatcher {
    final ModifyPasswordActivity activity;

    ModifyPasswordSecondWatcher(ModifyPasswordActivity ac) {
        this.activity = ac;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering comes first, so the delete icon and confirm button are judged on the cleaned
        // text.
        activity.filterNonAlphanumeric(activity.secondPassword);
        activity.updateSecondDeleteVisibility();
        activity.updateSureButtonState();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
