package com.calmevex.student4.ui.main;

import android.view.View;

import app.util.AppUtils;

/**
 * A tap on AuditFragment's background closes the keyboard and takes the focus off the room id
 * field.
 */
class AuditActionClickListener implements View.OnClickListener {
    final AuditFragment fragment;

    AuditActionClickListener(AuditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getContext() != null) {
            AppUtils.hideSoftInputNow(fragment.getContext(), fragment.roomIdInput);
        }
        fragment.roomIdInput.clearFocus();
    }
}
