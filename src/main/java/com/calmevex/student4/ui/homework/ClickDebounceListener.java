/*
 * Stops the activity's recording when clicked, but only once at least 1500 ms have passed since
 * activity.evaluateTime.
 */
package com.calmevex.student4.ui.homework;

import android.view.View;

/**
 * ClickDebounceListener - 防抖点击监听
 */
class ClickDebounceListener implements View.OnClickListener {
    final ReviewDetailActivity activity;
    private static final long DEBOUNCE_INTERVAL_MS = 1500L;

    ClickDebounceListener(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Example: with evaluateTime 10000, a click at 11000 gives 1000, which is below 1500, so
        // it is ignored; a click at 11500 stops recording.
        if (System.currentTimeMillis() - activity.evaluateTime >= DEBOUNCE_INTERVAL_MS) {
            activity.stopRecording();
        }
    }
}
