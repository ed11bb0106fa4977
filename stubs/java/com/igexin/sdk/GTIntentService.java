/*
 * Stand-in for the Getui push SDK (not served): the app's receiver of push events. Each event
 * arrives as a started-service Intent whose EXTRA_ACTION names the callback and whose other
 * extras carry its data; it is handed to the matching callback on the main thread.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public static final String EXTRA_ACTION = "action";
    /** int */
    public static final String EXTRA_PID = "pid";
    /** String */
    public static final String EXTRA_CLIENT_ID = "clientid";
    /** byte[] */
    public static final String EXTRA_PAYLOAD = "payload";
    /** boolean */
    public static final String EXTRA_ONLINE = "online";

    public static final int ACTION_SERVICE_PID = 1;
    public static final int ACTION_CLIENT_ID = 2;
    public static final int ACTION_MESSAGE_DATA = 3;
    public static final int ACTION_ONLINE_STATE = 4;
    public static final int ACTION_COMMAND_RESULT = 5;
    public static final int ACTION_NOTIFICATION_ARRIVED = 6;
    public static final int ACTION_NOTIFICATION_CLICKED = 7;

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Context context = getApplicationContext();
            switch (intent.getIntExtra(EXTRA_ACTION, 0)) {
                case ACTION_SERVICE_PID:
                    onReceiveServicePid(context, intent.getIntExtra(EXTRA_PID, 0));
                    break;
                case ACTION_CLIENT_ID:
                    onReceiveClientId(context, intent.getStringExtra(EXTRA_CLIENT_ID));
                    break;
                case ACTION_MESSAGE_DATA:
                    onReceiveMessageData(context, new GTTransmitMessage(intent.getByteArrayExtra(EXTRA_PAYLOAD)));
                    break;
                case ACTION_ONLINE_STATE:
                    onReceiveOnlineState(context, intent.getBooleanExtra(EXTRA_ONLINE, false));
                    break;
                case ACTION_COMMAND_RESULT:
                    // The command-result and notification messages are built empty, with nothing
                    // read from the Intent, whereas the Getui SDK's messages carry the event's
                    // data.
                    onReceiveCommandResult(context, new GTCmdMessage());
                    break;
                case ACTION_NOTIFICATION_ARRIVED:
                    onNotificationMessageArrived(context, new GTNotificationMessage());
                    break;
                case ACTION_NOTIFICATION_CLICKED:
                    onNotificationMessageClicked(context, new GTNotificationMessage());
                    break;
                default:
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
