/*
 * Robolectric tests drive MeActivity against a StandInServer that is started before each test and
 * stopped after it, so every test sees fresh server state. The static open helper stores the phone
 * and login before building the activity, because the screen reads them while it is created; open,
 * text and toast are also used by the other test classes in this package. pickAndCrop walks the
 * portrait flow in the order the screen needs: tap the avatar, grant storage, choose a source in
 * the picker, answer the source result, write the image where the crop screen would, then answer
 * the crop result. The screen's network work is asynchronous, so tests poll with StandIn.await
 * before checking recorded requests, prefs, toasts and the loading dialog.
 */
package com.calmevex.student4.ui.me.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;
import com.calmevex.student4.ui.login.LoginActivity;
import com.calmevex.student4.ui.main.MainActivity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.widget.UpdateDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import standin.StandInServer;

/** The me screen: profile, portrait, joining a test class, its settings rows and logout. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    /**
     * Replaced in every setUp, so requests recorded by server.received never carry over between
     * tests.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        // Stopping here frees the server even when a test fails.
        server.stop();
    }

    /** Opens the screen as the main screen does, signed in as the account with the given phone. */
    static MeActivity open(StandInServer server, String phone, int id, int type) {
        // Must come before buildActivity: the account row shows this phone, as
        // profileShowsUserInfoAndOpensPasswordPage checks.
        AppPrefs.getInstance().setPhone(phone);
        // The token is issued by the server for this phone, so the screen's requests act as that
        // account; id and type are stored alongside it.
        StandIn.storeLogin(id, server.tokenFor(phone), type);
        // setup() runs create, start and resume, so the screen's first requests are already under
        // way when this returns.
        return Robolectric.buildActivity(MeActivity.class).setup().get();
    }

    static String text(Activity a, int id) {
        // Casts the view to TextView, so the id must name a text view in the activity's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        // The app's toasts use a custom view holding tvToast; with no toast yet getLatestToast is
        // null and this throws, so callers wait for a toast first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    @Test
    public void profileShowsUserInfoAndOpensPasswordPage() {
        MeActivity a = open(server, "13800000001", 1001, 3);
        // User info arrives asynchronously, so the name is polled rather than read at once.
        StandIn.await("user info", () -> "Lily".equals(text(a, R.id.me_user_name)));
        assertEquals("Academic OnLine 1-1", text(a, R.id.tv_current_class_content));
        assertEquals("13800000001", text(a, R.id.me_account_phone_number));
        // The portrait is kept in prefs as a full URL, the server's base URL joined to the image's
        // relative path.
        assertEquals(server.baseUrl() + "files/img/lily.png", AppPrefs.getInstance().getUserInfo().getPortrait());

        a.findViewById(R.id.tvAccount).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the newest
        // start.
        assertEquals(PasswordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Picks an image from the gallery, or takes one (after the camera permission), once the storage permission is
     * granted; the crop screen writes the image to the file it was given.
     */
    private MeActivity pickAndCrop(byte[] image, boolean camera) throws Exception {
        MeActivity a = open(server, "13800000001", 1001, 3);
        a.findViewById(R.id.me_iv_avatar).performClick();
        // The avatar tap first asks for storage; the picker dialog appears only once that request
        // is granted.
        grantAsked(a);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof UpdateDialog);
        picker.findViewById(camera ? R.id.tvTakePhoto : R.id.tvPickImage).performClick();
        if (camera) {
            // As on a device, the shared pictures folder lies in external storage (the file provider's root).
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            grantAsked(a);
        }

        // Either the gallery or the camera activity, depending on the button chosen in the picker.
        IntentForResult source = shadowOf(a).getNextStartedActivityForResult();
        // A camera result carries no data since the photo went to a file; a gallery result carries
        // the chosen image's content Uri.
        shadowOf(a).receiveResult(source.intent, Activity.RESULT_OK,
                camera ? null : new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop screen never runs here, so the test writes the bytes to the output Uri the
        // screen handed it.
        Files.write(new File(out.getPath()).toPath(), image);
        // Answering the crop with RESULT_OK is what makes the screen read that file and start the
        // upload.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return a;
    }

    /** Grants the permission the screen just asked for, as the system's dialog does. */
    private static void grantAsked(MeActivity a) {
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Drops the starts queued so far, so the next lookup sees only what this grant starts.
        shadowOf(a).clearNextStartedActivities();
        // Answers with a single grant result, so this fits requests that ask for one permission at
        // a time.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void portraitIsUploadedAndSaved() throws Exception {
        // A real 8x8 PNG is encoded so the stored object can be compared byte for byte at the end.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        MeActivity a = pickAndCrop(png.toByteArray(), false);

        // Both the portrait report and the toast come asynchronously; waiting for both keeps the
        // asserts below from racing them.
        StandIn.await("portrait saved", () -> !server.received("api/user/portrait").isEmpty() && ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.me_avatar_success), toast());
        String url = server.received("api/user/portrait").get(0).get("portrait").getAsString();
        String prefix = server.baseUrl() + "oss/";
        // The object key is built from the user id and an underscore, so account 1001 gives a key
        // starting with student4/portrait/1001_.
        assertTrue(url, url.startsWith(prefix + "student4/portrait/1001_"));
        // The server keeps uploads by key, so stripping the base and oss/ prefix finds the bytes
        // that were sent.
        assertArrayEquals(png.toByteArray(), server.object(url.substring(prefix.length())));
        assertEquals(url, AppPrefs.getInstance().getUserInfo().getPortrait());
        assertFalse(a.loadingDialog.isShowing());
    }

    @Test
    public void failedUploadClosesLoading() throws Exception {
        // Only the next signing request fails, with status 500, so the upload cannot get its
        // signature.
        server.failNext("api/app/ossSign", 500, "signing is down");
        MeActivity a = pickAndCrop(new byte[]{1, 2, 3}, true);
        // The loading dialog is up as soon as the crop result is handled, before the failure comes
        // back.
        assertTrue(a.loadingDialog.isShowing());
        StandIn.await("upload failed", () -> !a.loadingDialog.isShowing());
        // After a failed upload the screen never reports a portrait.
        assertTrue(server.received("api/user/portrait").isEmpty());
    }

    /** Types a class code into the test class dialog, as a supervisor (type 1) does. */
    private static void enterCode(MeActivity a, String code) {
        // The test class row opens a dialog with a code field; the confirm button submits it.
        a.findViewById(R.id.me_test_class).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.message_dialog_et_invitation_code)).setText(code);
        d.findViewById(R.id.tvDialogConfirm).performClick();
    }

    @Test
    public void testClassCodeOpensClassRoom() {
        // Granted app-wide up front, so entering a class does not stop to ask for camera or
        // microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        MeActivity a = open(server, "13800000003", 1003, 1);
        // Padded with spaces; the sent id of 9001 shows the code is trimmed before use.
        enterCode(a, " 9001 ");
        Intent room = StandIn.nextScreen(a);
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(9001, room.getIntExtra("class_room_id", 0));
        // The room type follows the account type given to open, 1 here.
        assertEquals(1, room.getIntExtra("class_room_type", 0));
        JsonObject sent = server.received("api/class/checkEnter").get(0);
        assertEquals(9001, sent.get("id").getAsInt());
        assertEquals(140, sent.get("version").getAsInt());
        assertFalse(a.loadingDialog.isShowing());
    }

    @Test
    public void refusedEntryShowsItsReason() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        MeActivity a = open(server, "13800000003", 1003, 1);
        // code -> {lesson entered, expected toast}; 3009 (not in the class) and 3010 (no such lesson) are real refusals.
        Object[][] cases = {
                {3009, "5003", a.getString(R.string.main_class_room_not_start)},
                {3010, "777", "No such lesson: 777"},
                {3008, "9001", a.getString(R.string.me_input_right_code)},
                {3017, "9001", "You asked for leave for this lesson"},
                {3002, "9001", a.getString(R.string.main_class_wrong_class_time)},
                {3018, "9001", a.getString(R.string.main_class_wrong_class_time)},
        };
        // Only the 9001 cases are forced by failNext; the other codes come from the server's own
        // answers to those codes.
        for (Object[] c : cases) {
            if ("9001".equals(c[1])) {
                // The server's message is shown only for 3017; for 3008, 3002 and 3018 the screen
                // shows its own string, so 3008 with this message still toasts
                // me_input_right_code.
                server.failNext("api/class/checkEnter", (Integer) c[0], c[2].toString());
            }
            // Cleared so the wait below sees this case's toast, not the previous one.
            ShadowToast.reset();
            enterCode(a, (String) c[1]);
            StandIn.await("refusal " + c[0], () -> ShadowToast.getLatestToast() != null);
            // The code is in the assert message so a failing case can be told apart.
            assertEquals("code " + c[0], c[2], toast());
            assertFalse(a.loadingDialog.isShowing());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        // No refused case goes on to the room lookup.
        assertTrue(server.received("api/class/room").isEmpty());
    }

    @Test
    public void cameraNeverAskedAgainOffersSettings() {
        // No permissions are granted in this test, so entering the code asks for the camera.
        MeActivity a = open(server, "13800000003", 1003, 1);
        enterCode(a, "9001");
        PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        shadowOf(a).clearNextStartedActivities();
        // Robolectric reports by default that no rationale is due, so a denial here reads as never
        // ask again and brings the settings dialog.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        assertFalse(a.loadingDialog.isShowing());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings screen is started from a posted task, so the main looper is run before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // A denied camera stops entry before the check request is sent.
        assertTrue(server.received("api/class/checkEnter").isEmpty());
    }

    @Test
    public void settingsRowsClearCacheSwitchEyeModeAndShowNewVersion() throws Exception {
        // Publishes a version newer than the app's, which is what shows the red dot.
        server.publishVersion(180, 170);
        // A 2048-byte file makes the cache non-empty, so its size is shown in K.
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "lesson.bin").toPath(), new byte[2048]);
        MeActivity a = open(server, "13800000001", 1001, 3);
        StandIn.await("new version dot", () -> a.findViewById(R.id.me_tv_red_dot).getVisibility() == View.VISIBLE);
        // The size is worked out off the main thread, so it is polled until the K value appears.
        StandIn.await("cache size", () -> text(a, R.id.tvCacheSize).endsWith("K"));

        // Kept to compare with the cleared-cache toast, which quotes the size that was removed.
        String size = text(a, R.id.tvCacheSize);
        a.findViewById(R.id.rlCache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
        assertEquals(a.getString(R.string.me_have_clear_cache, size), toast());
        // Once cleared, the size reads 0.0M.
        StandIn.await("cleared", () -> "0.0M".equals(text(a, R.id.tvCacheSize)));
        a.findViewById(R.id.rlCache).performClick();
        // With nothing cached the row shows a toast instead of the confirm dialog.
        assertEquals(a.getString(R.string.me_no_cache), toast());

        // The dialog's left button turns the warm mask on.
        a.findViewById(R.id.rlEye).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogCancel).performClick();
        assertTrue(AppPrefs.getInstance().isEyeMode());
        // The eye row's label follows the saved mode.
        assertEquals(a.getString(R.string.me_protect_eye_open), text(a, R.id.tvEyeSwitch));

        a.findViewById(R.id.tvChangeCDN).performClick();
        assertEquals(ChangeDNSActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.me_about_us).performClick();
        assertEquals(AboutUsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsUserAndReturnsToLogin() {
        MeActivity a = open(server, "13800000001", 1001, 3);
        // Logout asks for confirmation; only the dialog's confirm logs out.
        a.findViewById(R.id.tvLogout2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
        assertTrue(a.isFinishing());
        // The saved user id goes back to 0.
        assertEquals(0, AppPrefs.getInstance().getUserId());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Building the main screen from that intent with no user saved sends it straight to login.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
    }
}
