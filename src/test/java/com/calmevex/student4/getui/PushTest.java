package com.calmevex.student4.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Process;

import com.calmevex.student4.StandIn;
import com.calmevex.student4.ui.login.LoginActivity;
import com.calmevex.student4.ui.main.MainActivity;
import com.calmevex.student4.util.AppPrefs;
import com.igexin.sdk.GTIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import standin.StandInServer;

/** Push: the Application starts the push service, whose client id and messages reach PandaIntentService. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private StandInServer server;
    private Application app;
    /**
     * The only process ActivityManager reports; the test changes its importance to move the app
     * between foreground and background without rebuilding the list.
     */
    private final ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();

    @Before
    public void setUp() {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        process.processName = app.getPackageName();
        process.pid = Process.myPid();
        // setProcesses replaces the shadow's list, so any lookup of running processes sees only
        // this entry, with the app's own package name and pid.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the services started since the last call, as the system would. */
    private void runStartedServices() {
        // The queue is polled again after each service runs, so services started while an earlier
        // one handles its intent are run in the same call; the loop ends when the queue is empty.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            String name = started.getComponent().getClassName();
            // A component missing from the manifest fails here, instead of being built and run
            // directly.
            assertNotNull(name + " registered", app.getPackageManager().resolveService(started, 0));
            if (name.equals(PandaPushService.class.getName())) {
                Robolectric.buildService(PandaPushService.class, started).create().startCommand(0, 1);
            } else {
                // Any service other than PandaPushService is built as PandaIntentService; each is
                // created and then gets one start command with flags 0 and start id 1.
                Robolectric.buildService(PandaIntentService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** A pass-through message as the push connection hands it in. */
    private void transmit(String payload) {
        // The payload goes in as UTF-8 bytes under the SDK's payload extra, with the action marked
        // as message data.
        app.startService(new Intent(app, PandaPushService.class)
                .putExtra(GTIntentService.EXTRA_ACTION, GTIntentService.ACTION_MESSAGE_DATA)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes(StandardCharsets.UTF_8)));
        runStartedServices();
    }

    @Test
    public void messageShowsNotificationThatOpensTheApp() throws Exception {
        // This first drain runs the services the Application started at launch; only then is the
        // stored client id expected, with a length of 32.
        runStartedServices();
        assertEquals(32, AppPrefs.getInstance().getStringPref("getui_push_cid", "").length());

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        String payload = "{\"title\":\"Lesson soon\",\"subTitle\":\"Level 1 starts at 18:00\"}";
        // In the foreground the message must not raise a notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        transmit(payload);
        assertTrue(notifications.getAllNotifications().isEmpty());

        // Once the process counts as cached, the same payload must produce a notification.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        transmit(payload);
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("push_channel", shown.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("push_channel"));
        assertEquals("Lesson soon", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Level 1 starts at 18:00", shown.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent starts an activity through the application, which the shadow
        // records as its next started activity.
        shown.contentIntent.send();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Signed in, it opens the main screen.
        StandIn.storeLogin(1001, "t", 3);
        transmit(payload);
        // The second notification is added next to the first rather than replacing it, so the
        // newer one is at index 1.
        assertEquals(2, notifications.getAllNotifications().size());
        notifications.getAllNotifications().get(1).contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
