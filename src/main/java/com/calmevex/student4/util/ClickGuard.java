package com.calmevex.student4.util;

import android.os.SystemClock;

/**
 * Drops repeated taps across the app: a tap passes only when the last tap that passed is at least
 * one second old. canClick and isAllowed are the same check under the two names its callers use.
 */
public class ClickGuard {
    private static final long INTERVAL_MS = 1000;
    /** Starts one interval before the clock's zero, so the first tap always passes. */
    private static long lastClickTime = -INTERVAL_MS;

    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    public static boolean isAllowed() {
        return canClick();
    }
}
