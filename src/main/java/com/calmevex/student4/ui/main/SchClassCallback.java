/*
 * Handles the reply to a class schedule request for AuditFragment by switching the fragment's
 * views between a filled list, an empty notice and a network-error layout. Both outcomes hide the
 * loading indicator first. On failure the adapter is cleared, the response code goes into the
 * error text, and the retry text is set to call loadSchDetail again.
 */
package com.calmevex.student4.ui.main;

import android.view.View;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.SchClassBean;

class SchClassCallback extends ResultObserver<SchClassBean> {

    final AuditFragment fragment;

    SchClassCallback(AuditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(SchClassBean response) {
        fragment.hideLoading();
        // The error layout may still be showing from an earlier failure, so any success hides it
        // first.
        fragment.netErrorLayout.setVisibility(View.GONE);
        // A null response, null data or an empty list is shown as the empty state, and the adapter
        // is cleared so no stale rows remain.
        if (response == null || response.getData() == null || response.getData().isEmpty()) {
            fragment.todayText.setVisibility(View.VISIBLE);
            fragment.auditLine.setVisibility(View.VISIBLE);
            fragment.tabLayout.setVisibility(View.VISIBLE);
            fragment.auditList.setVisibility(View.GONE);
            fragment.emptyText.setVisibility(View.VISIBLE);
            fragment.adapter.clear();
        } else {
            fragment.todayText.setVisibility(View.VISIBLE);
            fragment.auditLine.setVisibility(View.VISIBLE);
            fragment.tabLayout.setVisibility(View.VISIBLE);
            fragment.auditList.setVisibility(View.VISIBLE);
            fragment.emptyText.setVisibility(View.GONE);
            // The adapter gets the list from the response itself; there is no filtering or sorting
            // here.
            fragment.adapter.setItems(response.getData());
        }
    }

    @Override
    protected void onRequestFailed(int responseCode, String errorMsg) {
        fragment.hideLoading();
        fragment.adapter.clear();
        fragment.auditList.setVisibility(View.GONE);
        fragment.emptyText.setVisibility(View.GONE);
        fragment.netErrorLayout.setVisibility(View.VISIBLE);
        // The numeric response code is formatted into the error string resource, for example 500
        // or 404.
        fragment.netErrorText.setText(fragment.getString(R.string.network_connect_error, responseCode));
        // Each failure sets a new click listener, which replaces the old one, so a tap starts only
        // one reload.
        fragment.retryText.setOnClickListener(v -> {
            fragment.loadSchDetail();
        });
    }
}
