/*
 * Handles each edit of the first password field on the forced-change screen. It keeps the field's
 * characters, its delete icon and the submit button's enabled state in step with the text.
 */
package com.calmevex.student4.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

class ForceModifyFirstWatcher implements TextWatcher {
    final ForceModifyPasswordActivity activity;

    ForceModifyFirstWatcher(ForceModifyPasswordActivity ac) {
        this.activity = ac;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filtering runs first, so the visibility and enabled checks below see the text after
        // invalid characters have been removed.
        activity.stripInvalidCharacters(activity.firstPassword);
        activity.updateFirstDeleteVisibility();
        activity.updateSubmitEnabled();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
