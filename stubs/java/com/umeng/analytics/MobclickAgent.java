/*
 * Stand-in for the Umeng analytics SDK (a remote analytics service, not rebuilt): page views are
 * timed and written to the log only; nothing is recorded remotely.
 */
package com.umeng.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> PAGE_STARTS = new HashMap<>();

    public static synchronized void onPageStart(String pageName) {
        PAGE_STARTS.put(pageName, SystemClock.elapsedRealtime());
    }

    public static synchronized void onPageEnd(String pageName) {
        Long start = PAGE_STARTS.remove(pageName);
        if (start != null) {
            Log.d(TAG, "page " + pageName + " viewed " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
