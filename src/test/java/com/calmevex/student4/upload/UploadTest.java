/*
 * Uploads a 50000-byte file through UploadManager and collects the listener's progress values and
 * its result. The object key must follow the log/1001_<digits>_android.txt pattern. The result
 * must be ServerEndpoint.ALIYUN_URL followed by the key, and must serve the same bytes. The sign
 * request the server received must end with the key's path under /student4/. Progress must be
 * reported more than once, rising to exactly 100.
 */
package com.calmevex.student4.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calmevex.student4.StandIn;
import com.calmevex.student4.config.ServerEndpoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** A file sent to the object store, signed by the app's server, with its progress and public URL. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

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
    public void fileIsUploadedSignedWithProgressAndItsUrl() throws Exception {
        byte[] content = new byte[50000];
        // The fixed seed 7 makes the content the same on every run.
        new Random(7).nextBytes(content);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "net.txt");
        Files.write(file.toPath(), content);
        // Thread-safe lists, because the test thread reads them while the listener adds to them.
        List<Integer> progress = new CopyOnWriteArrayList<>();
        List<String> urls = new CopyOnWriteArrayList<>();
        UploadItem item = new UploadItem(file.getPath(), 0);
        UploadManager.getInstance().upload(item, new UploadManager.UploadListener() {
            @Override
            public void onSuccess(String url) {
                urls.add(url);
            }

            @Override
            public void onFailure(String error) {
                // A failure is also recorded so the await ends; the URL assertion then fails and
                // shows the error text.
                urls.add(error);
            }

            @Override
            public void onProgress(int percent) {
                progress.add(percent);
            }
        });
        StandIn.await("upload", () -> !urls.isEmpty());

        // 1001 is the user id stored in setUp.
        assertTrue(item.getObjectKey(), item.getObjectKey().matches("log/1001_\\d+_android\\.txt"));
        assertEquals(ServerEndpoint.ALIYUN_URL.getUrl() + item.getObjectKey(), urls.get(0));
        try (InputStream in = new URL(urls.get(0)).openStream()) {
            assertArrayEquals(content, in.readAllBytes());
        }
        // The signed content the app sent must end with a newline, then /student4/ and the object
        // key.
        assertTrue(server.received("api/app/ossSign").get(0).get("content").getAsString().endsWith("\n/student4/" + item.getObjectKey()));
        // There must be more than one report, the first below 100 and the last exactly 100.
        assertTrue(progress.toString(), progress.size() > 1 && progress.get(0) < 100 && progress.get(progress.size() - 1) == 100);
    }
}
