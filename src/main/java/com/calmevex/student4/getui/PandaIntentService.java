/*
 * Handles callbacks from the push SDK's intent service. Only two callbacks act: a new client id is
 * stored in app preferences, and a pass-through payload becomes a local notification when the app
 * is not in the foreground. All other callbacks are empty. The notification opens the login screen
 * when no access token is stored and the main screen otherwise.
 */
package com.calmevex.student4.getui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;
import app.util.AppUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.calmevex.student4.ui.login.LoginActivity;
import com.calmevex.student4.ui.main.MainActivity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.PushHelper;

public class PandaIntentService extends GTIntentService {

    public PandaIntentService() {

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Logger.log("onReceiveClientId -> " + clientid, new Object[0]);
        // Stored under getui_push_cid; each new id overwrites the previous one.
        AppPrefs.getInstance().setStringPref("getui_push_cid", clientid);

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        //透传消息接收

        if (!AppUtils.isAppInForeground(this)) {
            // A null message or null payload is dropped without notice, as is any payload that
            // arrives while the app is in the foreground.
            if (msg != null && msg.getPayload() != null) {
                byte[] payload = msg.getPayload();
                // The bytes are decoded with the platform default charset.
                String data = new String(payload);
                Logger.log("receiver payload = " + data, new Object[0]);

                try {
                    PendingIntent pendingIntent;
                    // Only a null token sends the user to login; any non-null token, even an empty
                    // one, picks the main screen.
                    if (AppPrefs.getInstance().getAccessToken() == null) {

                        pendingIntent = PendingIntent.getActivity(this, 0,
                                new Intent(this, LoginActivity.class), 0);

                    } else {

                        pendingIntent = PendingIntent.getActivity(this, 0,
                                new Intent(this, MainActivity.class), 0);
                    }
                    PushHelper.showNotification(pendingIntent, data);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

    }

}
