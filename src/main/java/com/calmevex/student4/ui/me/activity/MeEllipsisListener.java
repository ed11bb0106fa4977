/*
 * One-shot layout listener that checks whether the current-class text was cut short. If its last
 * line is ellipsized, it enables the class row and widens the text to the phone-number text's
 * width. It also drops the text's END_OF rule, so the text no longer sits beside another view.
 */
package com.calmevex.student4.ui.me.activity;

import android.text.Layout;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class MeEllipsisListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final MeActivity activity;

    MeEllipsisListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        final Layout layout = activity.currentClassText.getLayout();
        if (layout != null) {
            final int lines = layout.getLineCount();
            if (lines > 0) {
                // An ellipsis count above zero on the final line means text was truncated; with no
                // layout or zero lines, nothing changes.
                if (layout.getEllipsisCount(lines - 1) > 0) {
                    activity.currentClassLayout.setEnabled(true);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.currentClassText.getLayoutParams();
                    lp.width = activity.phoneNumberText.getWidth();
                    lp.removeRule(RelativeLayout.END_OF);
                    activity.currentClassText.setLayoutParams(lp);
                }
            }
        }
        // The listener is removed on every path, so the check runs once per registration.
        activity.currentClassText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
