/*
 * Event tracking that only writes to the log. Every method ends in one of the two onEvent
 * overloads, which log "event" followed by the id and, when given, the params map's toString. Page
 * tracking goes through the same path, so page ids appear in the log just like event ids.
 */
package lib.common.base.util.analytics;

import android.content.Context;

import java.util.Map;

import app.log.Logger;

/**
 * 统计埋点：事件写入日志
 */
public class AnalyticsTracker {

    public static void onEvent(Context context, String eventId) {
        Logger.log("event " + eventId);
    }

    /**
     * A null map shows as "null" in the log line.
     */
    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Logger.log("event " + eventId + " " + params);
    }

    public static void trackEvent(Context context, String eventId) {
        onEvent(context, eventId);
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void trackEventWithParams(Context context, String eventId, Map<String, String> params) {
        onEvent(context, eventId, params);
    }

    public static void trackPage(Context context, String pageId) {
        onEvent(context, pageId);
    }

    public static void trackPage(Context context, String pageId, Map<String, String> params) {
        onEvent(context, pageId, params);
    }

    public static void track(Context context, String eventId) {
        onEvent(context, eventId);
    }
}
