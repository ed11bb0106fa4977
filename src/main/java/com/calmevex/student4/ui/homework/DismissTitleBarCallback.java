/*
 * Whenever a dialog using this listener is dismissed, it re-runs the same immersion bar setup that
 * ReviewActivity.onResume applies: title bar, dark status bar font, navigation bar styling off.
 */
package com.calmevex.student4.ui.homework;

import android.content.DialogInterface;

class DismissTitleBarCallback implements DialogInterface.OnDismissListener {
    final ReviewActivity activity;

    DismissTitleBarCallback(ReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.immersionBar
                .titleBar(activity.titleBar)
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .init();
    }
}
