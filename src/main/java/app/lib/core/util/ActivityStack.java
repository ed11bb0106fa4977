/*
 * Keeps a static list of activities that callers add on creation and remove on destruction, so
 * finishAll() can finish every one still listed.
 */
package app.lib.core.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录已创建且未销毁的 Activity
 */
public class ActivityStack {
    private static final List<Activity> activities = new ArrayList<>();

    public static void add(Activity activity) {
        activities.add(activity);
    }

    public static void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 结束所有 Activity
     */
    public static void finishAll() {
        // Iterates over a copy, so a remove() reached during the loop cannot break the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
