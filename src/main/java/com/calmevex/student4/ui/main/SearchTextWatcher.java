package com.calmevex.student4.ui.main;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/**
 * Watches AuditFragment's room id field: the enter button is enabled and the delete button shown
 * only while the trimmed text is not empty.
 */
class SearchTextWatcher implements TextWatcher {
    final AuditFragment fragment;

    SearchTextWatcher(AuditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean hasText = !TextUtils.isEmpty(fragment.roomIdInput.getText().toString().trim());
        fragment.enterRoomButton.setEnabled(hasText);
        fragment.deleteButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
