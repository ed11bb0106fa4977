package com.calmevex.student4;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.util.AppPrefs;
import com.google.gson.Gson;
import com.calmevex.student4.util.ClickGuard;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.URI;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test support: the stand-in server on the port the app's settings name, and waiting for async work. */
public final class StandIn {

    private StandIn() {
    }

    /** The ports of this test run, chosen free at the first start and kept (the app caches some URLs). */
    private static int httpPort;
    private static int socketPort;

    /**
     * A fresh stand-in server (and its classroom socket) on this run's ports, with the app's settings
     * (src/main/assets/server.properties) pointed at them, so that test runs side by side don't meet;
     * stop it after the test. Also drops the app's stored settings of an earlier test (AppPrefs keeps
     * them in a singleton) and the file provider's roots of an earlier test.
     */
    public static StandInServer start() {
        try (InputStream in = new FileInputStream("src/main/assets/server.properties")) {
            Field prefs = AppPrefs.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null);
            Field lastTap = ClickGuard.class.getDeclaredField("lastClickTime");
            lastTap.setAccessible(true);
            lastTap.set(null, -1000L);
            // FileProvider keeps each authority's roots, which lie in new folders for each test.
            ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
            Properties p = new Properties();
            p.load(in);
            StandInServer server = new StandInServer().start(httpPort);
            server.classroom.start(socketPort);
            httpPort = server.port();
            socketPort = server.classroom.port();
            String http = ":" + URI.create(p.getProperty("http_server")).getPort();
            String socket = ":" + URI.create(p.getProperty("socket_server")).getPort();
            Properties moved = new Properties();
            for (String key : p.stringPropertyNames()) {
                moved.setProperty(key, p.getProperty(key).replace(socket, ":" + server.classroom.port())
                        .replace(http, ":" + server.port()));
            }
            Field settings = AppConfig.class.getDeclaredField("settings");
            settings.setAccessible(true);
            settings.set(null, moved);
            PDApplication.initHttpClient();
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a signed-in user (id, access token, role type) as the login screens do. */
    public static void storeLogin(int id, String token, int type) {
        AppPrefs.getInstance().setUserInfo(new Gson().fromJson("{\"id\":" + id + ",\"accessToken\":\"" + token
                + "\",\"type\":" + type + "}", UserInfoBean.class));
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(String what, BooleanSupplier condition) {
        await(what, 15, condition);
    }

    /** As await, for work that takes long by itself (a network check pings each host for seconds). */
    public static void await(String what, int seconds, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Hands a screen's connectivity receiver (BaseActivity's NetworkStateBroadcastReceiver) the current state with
     * that screen as its context, as a device's broadcast does when the screen registers for it (Robolectric's own
     * broadcasts would hand it a ContextImpl, which BaseActivity's receiver ignores).
     */
    public static void online(Activity activity) {
        BroadcastReceiver receiver = ReflectionHelpers.getField(activity, "networkReceiver");
        receiver.onReceive(activity, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Lets a screen work (its requests and timers) until it starts another one, and returns that intent. */
    public static Intent nextScreen(Activity activity) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no screen opened from " + activity.getClass().getSimpleName());
    }

    /** Makes the app see the mobile network connected or gone, and tells each given screen (see online). */
    public static void setNetwork(boolean connected, Activity... screens) {
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
        cm.setActiveNetworkInfo(connected ? info : null);
        for (Activity screen : screens) {
            online(screen);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
