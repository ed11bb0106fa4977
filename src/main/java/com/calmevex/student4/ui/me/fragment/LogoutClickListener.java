/*
 * Forwards a click on the logout text to the fragment's logout method, which asks MeActivity to
 * show its logout dialog.
 */
package com.calmevex.student4.ui.me.fragment;

import android.view.View;

/**
 * 注销账号
 */
class LogoutClickListener implements View.OnClickListener {
    final SystemSettingFragment fragment;

    LogoutClickListener(SystemSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.logout();
    }
}
