/*
 * Drives LoginActivity and the screens it leads to against a StandInServer that records each
 * request body by path and can fail the next call to a path. The helpers open the screen, type
 * into fields, click and read the custom toast. passwordLogin switches mode before filling fields,
 * because the two modes use different phone fields. Tests check what AppPrefs stores, which screen
 * starts next, the MD5 hex of the passwords sent, the role dialog, the SMS countdown, button
 * gating and password filtering, and server refusals with their focused field. They also check the
 * retry dialogs after a timeout code or a stopped server.
 */
package com.calmevex.student4.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.ui.main.MainActivity;
import com.calmevex.student4.ui.me.activity.H5Activity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.UserTypeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The login screen's jobs against the stand-in server: password, role choice, first login, SMS, pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * stoppedServerShowsConnectionError replaces this with a newly started server, so tearDown
     * stops whichever server is current.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static LoginActivity open() {
        // Opened without an intent, the screen uses its SMS fields until password_login is
        // clicked.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void click(LoginActivity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * setText goes through the field's filters and watchers as typing would, and these gate the
     * buttons and filter the password.
     */
    static void type(LoginActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Password mode, phone and password typed, login clicked. */
    static LoginActivity passwordLogin(String phone, String password) {
        LoginActivity a = open();
        // password_login must be clicked first, because password mode reads its phone from
        // etPsPhone and not etPhone.
        click(a, R.id.password_login);
        type(a, R.id.etPsPhone, phone);
        type(a, R.id.etPassword, password);
        click(a, R.id.tvLogin);
        return a;
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    /**
     * Lower-case hex of the MD5 digest of the UTF-8 bytes, two digits per byte with a leading
     * zero, so the byte 0x0a becomes 0a.
     */
    static String md5(String text) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    @Test
    public void passwordLoginStoresUserAndOpensMain() throws Exception {
        // The phone is typed with spaces and later stored as 13800000001.
        Intent next = StandIn.nextScreen(passwordLogin("138 0000 0001", "123456"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The password goes out as MD5 hex, and this single-role account sends type 3 to
        // api/login/type without showing a dialog.
        assertEquals(md5("123456"), server.received("api/login/password").get(0).get("password").getAsString());
        assertEquals(3, server.received("api/login/type").get(0).get("type").getAsInt());
        assertEquals(1001, AppPrefs.getInstance().getUserId());
        assertEquals("13800000001", AppPrefs.getInstance().getPhone());
    }

    @Test
    public void bothRolesChooseInTheDialogFirst() {
        // This account has both roles, so no type is sent until one is chosen in the dialog.
        LoginActivity a = passwordLogin("13800000004", "111111");
        StandIn.await("role dialog", () -> ShadowDialog.getLatestDialog() instanceof UserTypeDialog);
        assertTrue(server.received("api/login/type").isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvParent).performClick();
        assertEquals(MainActivity.class.getName(), StandIn.nextScreen(a).getComponent().getClassName());
        // Tapping tvParent sends type 1, and AppPrefs then reports isTypeOne.
        assertEquals(1, server.received("api/login/type").get(0).get("type").getAsInt());
        assertTrue(AppPrefs.getInstance().isTypeOne());
    }

    @Test
    public void firstLoginSetsNewPasswordThenOpensMain() throws Exception {
        // This account's login opens ForceModifyPasswordActivity instead of the main screen.
        Intent force = StandIn.nextScreen(passwordLogin("13800000002", "654321"));
        assertEquals(ForceModifyPasswordActivity.class.getName(), force.getComponent().getClassName());
        ForceModifyPasswordActivity f = Robolectric.buildActivity(ForceModifyPasswordActivity.class, force).setup().get();
        ((TextView) f.findViewById(R.id.first_password)).setText("abc12345");
        ((TextView) f.findViewById(R.id.second_password)).setText("abc12345");
        f.findViewById(R.id.tvModifyPasswordSure).performClick();
        assertEquals(MainActivity.class.getName(), StandIn.nextScreen(f).getComponent().getClassName());
        // The new password is sent as MD5 hex, like the login password.
        assertEquals(md5("abc12345"), server.received("api/password/set").get(0).get("newPassword").getAsString());
    }

    @Test
    public void smsLoginSendsCodeCountsDownAndLogsIn() {
        LoginActivity a = open();
        type(a, R.id.etPhone, "13800000001");
        click(a, R.id.tvSendSMS);
        // The wait needs both a code held by the server and a disabled button, which marks the
        // start of the countdown.
        StandIn.await("code sent", () -> server.smsCode("13800000001") != null && !a.findViewById(R.id.tvSendSMS).isEnabled());
        assertEquals(a.getString(R.string.login_count_down, 60), ((TextView) a.findViewById(R.id.tvSendSMS)).getText().toString());
        // Idling the main looper by one second moves the label from 60 to 59, so the countdown
        // ticks once a second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(a.getString(R.string.login_count_down, 59), ((TextView) a.findViewById(R.id.tvSendSMS)).getText().toString());
        // The code is read from the server, because the test does not know it in advance.
        type(a, R.id.etSMS, server.smsCode("13800000001"));
        click(a, R.id.tvLogin);
        assertEquals(MainActivity.class.getName(), StandIn.nextScreen(a).getComponent().getClassName());
        assertEquals(1001, AppPrefs.getInstance().getUserId());
    }

    @Test
    public void agreementAndPrivacyPagesOpenInH5() throws Exception {
        LoginActivity a = open();
        // Both links open H5Activity with a url extra. The loop checks that the WebView loaded
        // that url and that the page fetched from it is the matching one.
        for (int id : new int[]{R.id.tvService, R.id.tvPrivate}) {
            click(a, id);
            Intent next = Shadows.shadowOf(a).getNextStartedActivity();
            assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
            H5Activity h5 = Robolectric.buildActivity(H5Activity.class, next).setup().get();
            WebView web = findWebView(h5.getWindow().getDecorView());
            assertEquals(next.getStringExtra("url"), Shadows.shadowOf(web).getLastLoadedUrl());
            try (InputStream in = new URL(next.getStringExtra("url")).openStream()) {
                String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(page, page.contains(id == R.id.tvService ? "User agreement" : "Privacy policy"));
            }
        }
    }

    /**
     * Searches the view tree depth-first and returns the first WebView found, or null if there is
     * none.
     */
    static WebView findWebView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = findWebView(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void fieldsGateTheButtonsAndWarn() {
        LoginActivity a = open();
        View login = a.findViewById(R.id.tvLogin);
        View send = a.findViewById(R.id.tvSendSMS);
        // Seven digits are too short, so send stays disabled, and moving focus from the phone
        // field to the SMS field shows the right-phone toast.
        type(a, R.id.etPhone, "1380000");
        assertFalse(send.isEnabled());
        a.findViewById(R.id.etPhone).requestFocus();
        a.findViewById(R.id.etSMS).requestFocus();
        assertEquals(a.getString(R.string.login_toast_right_phone), toast());
        type(a, R.id.etSMS, "123456");
        // A code alone does not enable login while the phone is short.
        assertFalse(login.isEnabled());
        type(a, R.id.etPhone, "13800000001");
        assertTrue(send.isEnabled());
        assertTrue(login.isEnabled());

        click(a, R.id.password_login);
        type(a, R.id.etPassword, "");
        assertFalse(login.isEnabled());
        // The field drops the space and the ! so 12 3!4 becomes 1234. Four characters keep login
        // disabled, and six enable it.
        type(a, R.id.etPassword, "12 3!4");
        assertEquals("1234", ((TextView) a.findViewById(R.id.etPassword)).getText().toString());
        assertFalse(login.isEnabled());
        type(a, R.id.etPassword, "123456");
        assertTrue(login.isEnabled());
        // A ten-digit phone starting with 2 disables login again.
        type(a, R.id.etPsPhone, "2380000000");
        assertFalse(login.isEnabled());
    }

    @Test
    public void serverRefusalsShowTheirMessageAndFocusTheField() {
        // A wrong password shows the server's message and focuses the password field, and the
        // phone is still stored.
        LoginActivity a = passwordLogin("13800000001", "999999");
        StandIn.await("wrong password", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong password", toast());
        assertTrue(a.findViewById(R.id.etPassword).hasFocus());
        assertEquals("13800000001", AppPrefs.getInstance().getPhone());

        ShadowToast.reset();
        // An unknown phone focuses the phone field instead.
        a = passwordLogin("13900000009", "123456");
        StandIn.await("unknown phone", () -> ShadowToast.getLatestToast() != null);
        assertEquals("This phone number has no account", toast());
        assertTrue(a.findViewById(R.id.etPsPhone).hasFocus());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        LoginActivity a = open();
        type(a, R.id.etPhone, "13800000001");
        click(a, R.id.tvSendSMS);
        StandIn.await("code sent", () -> !a.findViewById(R.id.tvSendSMS).isEnabled());
        String code = server.smsCode("13800000001");
        // Picks a code sure to differ from the one that was sent.
        type(a, R.id.etSMS, code.equals("000000") ? "111111" : "000000");
        // Reset after the send, so the wait below ends only on the refusal's toast.
        ShadowToast.reset();
        click(a, R.id.tvLogin);
        StandIn.await("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong verification code", toast());
        assertTrue(a.findViewById(R.id.etSMS).hasFocus());
        // A refused code stores no user, so the id reads 0.
        assertEquals(0, AppPrefs.getInstance().getUserId());
    }

    /**
     * The client's read timeout is 15 s; the stand-in answers the timeout code instead, which the
     * login callbacks take the same way as the one ResultObserver gives a timed-out request.
     */
    @Test
    public void timeoutOffersRetry() {
        // Code 10003 on the first password call brings up the timeout dialog. Confirming retries
        // the call, so two password requests reach the server.
        server.failNext("api/login/password", 10003, "");
        LoginActivity a = passwordLogin("13800000001", "123456");
        StandIn.await("timeout dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.login_timeout), ((TextView) d.findViewById(R.id.tvDialogMessage)).getText().toString());
        d.findViewById(R.id.tvDialogConfirm).performClick();
        assertEquals(MainActivity.class.getName(), StandIn.nextScreen(a).getComponent().getClassName());
        assertEquals(2, server.received("api/login/password").size());
    }

    @Test
    public void stoppedServerShowsConnectionError() {
        LoginActivity a = open();
        click(a, R.id.password_login);
        type(a, R.id.etPsPhone, "13800000001");
        type(a, R.id.etPassword, "123456");
        // The server is stopped before the tap, so the login request cannot connect.
        server.stop();
        click(a, R.id.tvLogin);
        StandIn.await("connection error", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog shows the connect error string filled with 500, not a message from the
        // server.
        assertEquals(a.getString(R.string.network_connect_error, 500),
                ((TextView) d.findViewById(R.id.tvDialogMessage)).getText().toString());
        // Retry (the version check, then the login) once the server is back.
        server = StandIn.start();
        // Confirming retries against the new server, and the retry ends on the main screen.
        d.findViewById(R.id.tvDialogConfirm).performClick();
        assertEquals(MainActivity.class.getName(), StandIn.nextScreen(a).getComponent().getClassName());
    }
}
