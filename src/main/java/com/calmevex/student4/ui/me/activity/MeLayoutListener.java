/*
 * After the first layout, chooses which of two logout views to show by comparing the root layout's
 * height with the usable screen height minus 140 dp.
 */
package com.calmevex.student4.ui.me.activity;

import android.view.View;
import android.view.ViewTreeObserver;

import app.util.ScreenUtils;
import app.util.AppUtils;

class MeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MeActivity activity;

    MeLayoutListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed before measuring, so the choice is made once and does not repeat
        // on later layouts.
        activity.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // Example: screen 2000, status bar 60, navigation bar 100 and 140 dp = 420 px at 3x
        // density give 1420. A root height of 1500 then shows logoutText and hides logoutText2.
        final int maxChildViewTotalHeight = ScreenUtils.getScreenHeight() - ScreenUtils.getStatusBarHeight() - ScreenUtils.getNavigationBarHeight() - AppUtils.dpToPx(140.0F);
        if (activity.rootLayout.getHeight() > maxChildViewTotalHeight) {
            activity.logoutText.setVisibility(View.VISIBLE);
            activity.logoutText2.setVisibility(View.GONE);
        } else {
            activity.logoutText.setVisibility(View.GONE);
            activity.logoutText2.setVisibility(View.VISIBLE);
        }
    }
}
