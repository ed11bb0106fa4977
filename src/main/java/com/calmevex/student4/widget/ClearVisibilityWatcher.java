/*
 * Keeps the dialog's clear button in step with the input text, showing it only while the field
 * holds something other than whitespace.
 */
package com.calmevex.student4.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class ClearVisibilityWatcher implements TextWatcher {

    ClearVisibilityWatcher(MessageInputDialog dialog) {
        this.dialog = dialog;
    }

    final MessageInputDialog dialog;

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field itself rather than s and trims it, so a field holding only spaces hides
        // the button just as an empty field does.
        if (TextUtils.isEmpty(dialog.inputEdit.getText().toString().trim())) {
            dialog.clearButton.setVisibility(View.GONE);
        } else {
            dialog.clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
