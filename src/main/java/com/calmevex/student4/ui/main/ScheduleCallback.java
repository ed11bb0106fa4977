package com.calmevex.student4.ui.main;

import android.view.View;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.SchBean;
import com.calmevex.student4.network.ResultObserver;

/**
 * Today's schedules for AuditFragment: one tab per schedule, titled with its schTime. Adding the
 * first tab selects it, and AuditTabSelectedListener then loads that schedule's classes, which
 * also closes the loading dialog.
 */
class ScheduleCallback extends ResultObserver<SchBean> {
    final AuditFragment fragment;

    ScheduleCallback(AuditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(SchBean response) {
        fragment.netErrorLayout.setVisibility(View.GONE);
        fragment.schBean = response;
        fragment.tabLayout.removeAllTabs();
        // No schedule today: nothing else is loaded, so the dialog closes here.
        if (response == null || response.getData() == null || response.getData().size() == 0) {
            fragment.hideLoading();
            fragment.adapter.clear();
            fragment.auditList.setVisibility(View.GONE);
            fragment.emptyText.setVisibility(View.VISIBLE);
            return;
        }
        for (SchBean.DataBean sch : response.getData()) {
            fragment.tabLayout.addTab(fragment.tabLayout.newTab().setText(sch.getSchTime()));
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        // Same error panel as SchClassCallback; Retry asks for the schedules again.
        fragment.hideLoading();
        fragment.adapter.clear();
        fragment.auditList.setVisibility(View.GONE);
        fragment.emptyText.setVisibility(View.GONE);
        fragment.netErrorLayout.setVisibility(View.VISIBLE);
        fragment.netErrorText.setText(fragment.getString(R.string.network_connect_error, code));
        fragment.retryText.setOnClickListener(v -> fragment.loadClassList());
    }
}
