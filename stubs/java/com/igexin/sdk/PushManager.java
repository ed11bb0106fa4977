/*
 * Stand-in for the Getui push SDK (not served): no push server is reached. initialize starts the
 * app's PushService, which reports a client id made once per install (kept in preferences) to the
 * service named by registerPushIntentService.
 */
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {

    private static final String TAG = "PushManager";
    private static final String PREFS = "gt_push_stand_in";
    private static final PushManager INSTANCE = new PushManager();

    private volatile boolean initialized;
    private volatile Class<?> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        initialized = true;
        try {
            context.startService(new Intent(context, pushServiceClass));
        } catch (RuntimeException e) {
            // Android refuses to start a service while the app is in the background.
            Log.w(TAG, "push service not started", e);
        }
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
    }

    /**
     * Asks to unbind alias from this install. There is no push server holding bindings, so the
     * request is only checked: accepted when the push service was initialized and alias is given.
     */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return initialized && alias != null && !alias.isEmpty();
    }

    /** This install's client id, made on first use. */
    String getClientid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("clientid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", id).apply();
        }
        return id;
    }

    /** Starts the registered GTIntentService with event; dropped when none is registered. */
    void deliver(Context context, Intent event) {
        Class<?> target = intentService;
        if (target == null) {
            Log.w(TAG, "no GTIntentService registered; event dropped");
            return;
        }
        event.setComponent(new ComponentName(context, target));
        context.startService(event);
    }
}
