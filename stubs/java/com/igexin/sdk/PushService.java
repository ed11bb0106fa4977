/*
 * Stand-in for the Getui push SDK (not served): the push connection service. There is no push
 * server; once started it reports this install's client id and its online state to the
 * registered GTIntentService, and an Intent carrying GTIntentService extras (EXTRA_ACTION ...)
 * started on it is passed on to that service as a push event.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager manager = PushManager.getInstance();
        if (intent != null && intent.hasExtra(GTIntentService.EXTRA_ACTION)) {
            manager.deliver(this, new Intent(intent));
        } else {
            manager.deliver(this, new Intent()
                    .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_CLIENT_ID)
                    .putExtra(GTIntentService.EXTRA_CLIENT_ID, manager.getClientid(this)));
            manager.deliver(this, new Intent()
                    .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_ONLINE_STATE)
                    .putExtra(GTIntentService.EXTRA_ONLINE, true));
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
