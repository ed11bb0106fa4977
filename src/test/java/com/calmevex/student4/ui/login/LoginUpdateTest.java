/*
 * Drives the login screen's update check against a StandIn server whose published version each
 * test sets, then follows whichever path the check takes. With publishVersion(180, 170) the check
 * yields forceCode 0, the login goes on, and the offer travels to MainActivity in the intent. With
 * publishVersion(180, 178) the update is forced, the password login request is never sent, and the
 * APK is downloaded. The download is compared byte for byte with a copy read straight from the
 * served URL. Tracking the progress bar depends on stepping the main looper by hand while the
 * download runs.
 */
package com.calmevex.student4.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.config.ExternalFiles;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.ui.main.MainActivity;
import com.calmevex.student4.update.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import standin.StandInServer;

/** The version check the login button makes: an optional update goes on, a forced one downloads the APK. */
@RunWith(RobolectricTestRunner.class)
public class LoginUpdateTest {

    /**
     * Replaced in every setUp, so published versions, queued failures and recorded requests from
     * one test never reach the next.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // Stopped after every test so the next setUp's StandIn.start begins from a fresh server.
        server.stop();
    }

    @Test
    public void optionalUpdateLogsInAndHandsTheOfferOn() {
        // This pair gives an optional update: the forceCode asserted below is 0.
        server.publishVersion(180, 170);
        // passwordLogin submits the form. nextScreen then returns the intent of the activity the
        // login starts, which proves an optional update does not block the login.
        Intent next = StandIn.nextScreen(LoginActivityTest.passwordLogin("13800000001", "123456"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The update info rides on the intent under "updateInfoBean", so the main screen can offer
        // it without checking again.
        UpdateInfoBean info = next.getParcelableExtra("updateInfoBean");
        assertEquals(0, info.getForceCode());
        // The main screen offers it, skippable.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // Filters all shown dialogs by type instead of taking the latest, so another dialog shown
        // after the offer cannot hide it from the check.
        UpdateDialog offer = (UpdateDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof UpdateDialog).findFirst().get();
        assertTrue(offer.isShowing());
        // A visible cancel button is what makes this offer skippable, unlike the forced dialog
        // below, where it is GONE.
        assertEquals(View.VISIBLE, offer.findViewById(R.id.update_cancel).getVisibility());
    }

    @Test
    public void forcedUpdateFromSplashShowsAtOnce() {
        // Builds the same extra a splash screen hands over, with forceCode 1 and an APK URL under
        // the server's files path. The login screen should react to this extra alone.
        Intent fromSplash = new Intent().putExtra("updateInfoBean", new UpdateInfoBean(1, "1.8.0", server.baseUrl() + "files/student4-1.7.5.apk", ""));
        Robolectric.buildActivity(LoginActivity.class, fromSplash).setup();
        // The dialog is up straight after setup, before any login click.
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forcedUpdateBlocksLoginAndDownloadsWithProgress() throws Exception {
        // This pair gives a forced update (forceCode 1, as SplashActivityTest also asserts).
        server.publishVersion(180, 178);
        LoginActivity a = LoginActivityTest.passwordLogin("13800000001", "123456");
        // The version check answers asynchronously, so the test polls until the latest dialog is
        // an UpdateDialog.
        StandIn.await("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.findViewById(R.id.update_cancel).getVisibility());
        // No password login request reached the server: the forced update stopped the login before
        // it was sent.
        assertTrue(server.received("api/login/password").isEmpty());

        // The path the download is expected to write to, read back at the end.
        File apk = new File(ExternalFiles.externalFilesDir, "calmeVex.apk");
        byte[] served;
        // Fetches the expected bytes directly from the same URL the dialog will download. The
        // final comparison then checks the app's copy against what the server really serves.
        try (InputStream in = new URL(a.updateInfo.getApkUrl()).openStream()) {
            served = in.readAllBytes();
        }
        // Clicking flUpdate starts the download in the dialog.
        dialog.findViewById(R.id.flUpdate).performClick();
        ProgressBar bar = dialog.findViewById(R.id.update_progress);
        // Runs the main thread one task at a time to see each progress step the download posts.
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        // most keeps the highest progress seen; end is a 15 000 ms deadline so a stalled download
        // fails the test rather than hanging it.
        int most = 0;
        long end = System.currentTimeMillis() + 15000;
        // Loops until the install AlertDialog replaces the update dialog. When the main looper is
        // idle it sleeps 20 ms so the background download can post more work. Otherwise it runs
        // one task and samples the bar after each.
        while (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) && System.currentTimeMillis() < end) {
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
                most = Math.max(most, bar.getProgress());
            }
        }
        // Downloaded, then the install step asks to allow installing packages, with no way past it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // The install prompt's negative button is GONE, so a forced update leaves no way to
        // dismiss it.
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertTrue(Arrays.equals(served, Files.readAllBytes(apk.toPath())));
        // The progress bar reached exactly 100 at some step, not just some value along the way.
        assertEquals(100, most);
        // Checked again after the download: even a finished update never sent the login.
        assertTrue(server.received("api/login/password").isEmpty());
    }
}
