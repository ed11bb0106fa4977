package com.calmevex.student4;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.app.Activity;
import android.content.Intent;

import com.calmevex.student4.util.AppPrefs;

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

    /**
     * A fresh stand-in server on the port of src/main/assets/server.properties; stop it after the test.
     * Also drops the app's stored settings of an earlier test (AppPrefs keeps them in a singleton).
     */
    public static StandInServer start() {
        try (InputStream in = new FileInputStream("src/main/assets/server.properties")) {
            Field prefs = AppPrefs.class.getDeclaredField("instance");
            prefs.setAccessible(true);
            prefs.set(null, null);
            Properties p = new Properties();
            p.load(in);
            return new StandInServer().start(URI.create(p.getProperty("http_server")).getPort());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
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
}
