/*
 * Robolectric tests of the optional update that MainActivity offers when it is given an
 * UpdateInfoBean. setUp starts the server, publishes versions 180 and 170, points apkUrl at the
 * served package, stores a login and allows package installs. open builds the main screen with the
 * offer, offer finds the UpdateDialog that is showing, and downloadAndInstall taps update and
 * checks both the install intent and the saved bytes. The tests cover installing, dropping a
 * package once it is current, a broken download followed by a retry, a missing package and a
 * skipped version.
 */
package com.calmevex.student4.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.config.ExternalFiles;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.ui.login.SplashActivity;
import com.calmevex.student4.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.StandInServer;

/** The optional update the main screen offers: the download handed to the installer, a broken download, a skipped version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDownloadTest {

    private StandInServer server;
    /**
     * This field is not final so aMissingPackageShowsNetworkError can point it at a missing file
     * before open builds the offer.
     */
    private String apkUrl;

    @Before
    public void setUp() {
        server = StandIn.start();
        server.publishVersion(180, 170);
        apkUrl = server.baseUrl() + "files/student4-1.7.5.apk";
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
        // Lets the app request package installs, so a finished download is handed to the
        // installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The main screen as login opens it with an optional update. */
    private MainActivity open() {
        Intent start = new Intent().putExtra("updateInfoBean", new UpdateInfoBean(0, "1.8.0", apkUrl, "notes"));
        return Robolectric.buildActivity(MainActivity.class, start).setup().get();
    }

    /** The update offer showing, or null. */
    private static UpdateDialog offer() {
        // Looks only at UpdateDialogs still showing, and returns null when there is none, so
        // assertNull checks that no offer is on screen.
        return (UpdateDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog && d.isShowing())
                .findFirst().orElse(null);
    }

    /** Downloads, then the installer gets the package through the file provider. */
    private void downloadAndInstall(MainActivity a) throws Exception {
        offer().findViewById(R.id.flUpdate).performClick();
        Intent install = StandIn.nextScreen(a);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(ExternalFiles.externalFilesDir, "calmeVex.apk");
        // The package must reach the installer as a FileProvider URI under the app's authority,
        // not as a plain file path.
        assertEquals(FileProvider.getUriForFile(a, "com.calmevex.student4", apk), install.getData());
        // Without the read grant, the installer could not open the provider URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The saved file must equal, byte for byte, what the server serves at apkUrl.
        try (InputStream served = new URL(apkUrl).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void downloadedPackageGoesToInstallerAndIsDroppedOnceCurrent() throws Exception {
        downloadAndInstall(open());
        File apk = new File(ExternalFiles.externalFilesDir, "calmeVex.apk");
        // The next start finds no newer version and drops the package.
        server.publishVersion(175, 170);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The package is deleted from external files once a start finds it current.
        StandIn.await("package dropped", () -> !apk.exists());
    }

    @Test
    public void brokenDownloadShowsNetworkErrorAndCanBeRetried() throws Exception {
        // The next request for the package is broken, so the first download fails.
        server.breakNext("files/student4-1.7.5.apk", false);
        MainActivity a = open();
        UpdateDialog dialog = offer();
        dialog.findViewById(R.id.flUpdate).performClick();
        TextView status = dialog.findViewById(R.id.update_text);
        StandIn.await("network error", () -> a.getString(R.string.broken_network_please_check).equals(status.getText().toString()));
        // A failed download must leave no package on disk; the retry that follows must then
        // succeed.
        assertFalse(new File(ExternalFiles.externalFilesDir, "calmeVex.apk").exists());
        downloadAndInstall(a);
    }

    @Test
    public void aMissingPackageShowsNetworkError() {
        // A path the server has no file for; the offer must show the same network error as a
        // broken download.
        apkUrl = server.baseUrl() + "files/missing.apk";
        MainActivity a = open();
        UpdateDialog dialog = offer();
        dialog.findViewById(R.id.flUpdate).performClick();
        TextView status = dialog.findViewById(R.id.update_text);
        StandIn.await("network error", () -> a.getString(R.string.broken_network_please_check).equals(status.getText().toString()));
    }

    @Test
    public void skippedVersionIsNotOfferedAgain() {
        open();
        // Cancelling the offer closes it, and a second open with the same version offers nothing.
        offer().findViewById(R.id.update_cancel).performClick();
        assertNull(offer());
        open();
        assertNull(offer());
    }
}
