/*
 * Checks how MainActivity handles the voice evaluation file its client config names. The first
 * start gets a broken copy, and the second start downloads it properly. The first download reaches
 * the full length as newnative.res, yet the voice_evaluate_file_version pref stays 0. After the
 * second start, the pref becomes 2 and native.res holds exactly the served bytes.
 */
package com.calmevex.student4.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calmevex.student4.StandIn;
import com.calmevex.student4.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.StandInServer;

/** The voice evaluation file the main screen's client config names: a damaged download is not kept and comes again. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateFileTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void wrongMd5IsNotKeptAndTheNextStartDownloadsAgain() throws Exception {
        byte[] served;
        // Reads the served bytes directly, as the reference for the length and content checks.
        try (InputStream in = new URL(server.baseUrl() + "files/native.res").openStream()) {
            served = in.readAllBytes();
        }
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "resupdate");
        File download = new File(dir, "newnative.res");
        File kept = new File(dir, "native.res");

        // Only the next serving of the file is broken; the second start's download gets it intact.
        server.breakNext("files/native.res", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The damaged download reaches the full served length, so only the later check can reject
        // it.
        StandIn.await("damaged download", () -> download.length() == served.length);
        // Version 0 means the damaged file was not taken as the current one.
        assertEquals(0, AppPrefs.getInstance().getLongPref("voice_evaluate_file_version"));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The second start keeps the file only after the pref reaches version 2.
        StandIn.await("file kept", () -> AppPrefs.getInstance().getLongPref("voice_evaluate_file_version") == 2);
        assertArrayEquals(served, Files.readAllBytes(kept.toPath()));
    }
}
