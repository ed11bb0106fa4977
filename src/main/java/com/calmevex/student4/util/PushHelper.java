/*
 * Sets up and shows push notifications. initPush starts the push SDK with the app's two service
 * classes and registers the "push_channel" notification channel, which showNotification then posts
 * into. Notifications are built from a JSON payload, and each one takes a new id from a shared
 * counter, so it does not replace earlier ones still on screen. notificationsEnabled reports
 * whether the user allows notifications, with one check for newer Android releases and another for
 * older ones.
 */
package com.calmevex.student4.util;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.calmevex.student4.PDApplication;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.PushBean;
import com.calmevex.student4.getui.PandaIntentService;
import com.calmevex.student4.getui.PandaPushService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PushHelper {

    /**
     * The push service and the intent service are registered before the channel is created; the
     * channel name and description come from string resources.
     */
    public static void initPush() {
        PushManager.getInstance().initialize(PDApplication.getApplication(), PandaPushService.class);
        PushManager.getInstance().registerPushIntentService(PDApplication.getApplication(), PandaIntentService.class);
        String id = "push_channel";
        String name = PDApplication.getApplication().getString(R.string.push_name);
        String desc = PDApplication.getApplication().getString(R.string.push_description);
        createChannel(id, name, desc);
    }

    /**
     * From API 24 the NotificationManager answers directly; below that, a hidden AppOpsManager
     * method and field are reached by reflection, and any reflection failure returns false.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean notificationsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return PDApplication.getApplication().getSystemService(NotificationManager.class).areNotificationsEnabled();
        }
        AppOpsManager appOps = (AppOpsManager) PDApplication.getApplication().getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = PDApplication.getApplication().getApplicationInfo();
        String packageName = PDApplication.getApplication().getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            Class appOpsClass = null;

            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // Reads the static field's value; for a static field, the argument passed to get is
            // ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // MODE_ALLOWED means the post-notification operation is permitted for this uid and
            // package.
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, packageName) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Channels exist only from API 26, so on older devices this does nothing. The channel
     * vibrates, plays the app's raw notification sound and shows full content on the lock screen.
     */
    public static void createChannel(final String id, String name, String description) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            mChannel.setDescription(description);
            // Configure the notification channel.
            mChannel.enableVibration(true);
            Uri uri = Uri.parse("android.resource://" + PDApplication.getApplication().getPackageName() + "/" + R.raw.notification);
            AudioAttributes att = Notification.AUDIO_ATTRIBUTES_DEFAULT;
            mChannel.setSound(uri, att);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Register the channel with the system
            NotificationManager notificationManager =
                    PDApplication.getApplication().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Starts at 1000 and is shared by every caller of showNotification.
     */
    public static int id = 1000;

    /**
     * If Gson returns null for the payload, nothing is shown; malformed JSON throws from fromJson
     * to the caller.
     */
    public static void showNotification(PendingIntent launchIntent, String data) {
        final PushBean pushBean = new Gson().fromJson(data, PushBean.class);
        if (pushBean != null) {
            // The expanded view shows the subtitle as full text under the title; the collapsed
            // view uses the same title and subtitle.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .setBigContentTitle(pushBean.getTitle())
                    .bigText(pushBean.getSubTitle());
            // The channel id matches the one created in initPush, so on API 26 and later the
            // notification takes that channel's settings.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(PDApplication.getApplication(), "push_channel")
                    .setContentTitle(pushBean.getTitle())
                    .setContentText(pushBean.getSubTitle())
                    .setTicker(pushBean.getTitle())
                    .setContentIntent(launchIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setStyle(bigTextStyle)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                    .setSound(Uri.parse("android.resource://" + PDApplication.getApplication().getPackageName() + "/" + R.raw.notification));
            NotificationManagerCompat manager = NotificationManagerCompat.from(PDApplication.getApplication());
            // id++ posts with the current value and then advances the counter.
            manager.notify(id++, mBuilder.build());
        }
    }

}
