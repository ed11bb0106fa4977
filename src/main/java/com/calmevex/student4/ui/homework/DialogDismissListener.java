/*
 * Reapplies the activity's immersion bar settings when a dialog closes: light status-bar text,
 * navigation bar handling off, and the system bars hidden.
 */
package com.calmevex.student4.ui.homework;

import android.content.DialogInterface;

import com.gyf.immersionbar.BarHide;

/**
 * DialogDismissListener - 对话框关闭后恢复沉浸式状态栏
 */
class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ReviewDetailActivity activity;

    DialogDismissListener(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The chained calls only configure the bar; init() is the call that applies them.
        activity.immersionBar
                .statusBarDarkFont(false)
                .navigationBarEnable(false)
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }
}
