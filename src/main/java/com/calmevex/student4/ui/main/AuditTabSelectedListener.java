package com.calmevex.student4.ui.main;

import com.google.android.material.tabs.TabLayout;

/**
 * Each tab of AuditFragment is one schedule of schBean, in the same order; selecting a tab loads
 * the classes of that schedule.
 */
class AuditTabSelectedListener implements TabLayout.OnTabSelectedListener {
    final AuditFragment fragment;

    AuditTabSelectedListener(AuditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        fragment.schId = fragment.schBean.getData().get(tab.getPosition()).getSchId();
        fragment.loadSchDetail();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
