/*
 * Walks the forgotten-password path from the login screen through SmsVerifyActivity and
 * ModifyPasswordActivity to the main screen, against a StandIn server that keeps the SMS code it
 * issued for each phone. openVerifyAndSendCode is the shared start: every test begins with a code
 * issued and the send button disabled by its countdown. The success test reads the real code back
 * from the server, the refusal test picks one that cannot match, and the last test lets the
 * countdown run out on the looper clock.
 */
package com.calmevex.student4.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.ui.main.MainActivity;
import com.calmevex.student4.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** The forgotten-password job: SMS check, new password, login with it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    /**
     * The same number is typed on the login screen and used to look up the issued code on the
     * server.
     */
    private static final String PHONE = "13800000001";
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the login screen's "forgot password" with the phone typed, to the code sent. */
    private SmsVerifyActivity openVerifyAndSendCode() {
        LoginActivity login = LoginActivityTest.open();
        // Switches to the password form, whose phone field etPsPhone is filled next.
        login.findViewById(R.id.password_login).performClick();
        LoginActivityTest.type(login, R.id.etPsPhone, PHONE);
        login.findViewById(R.id.et_forget_password).performClick();
        // getNextStartedActivity returns the intent the forgot link started; the test builds the
        // activity from it itself.
        Intent verify = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(SmsVerifyActivity.class.getName(), verify.getComponent().getClassName());
        SmsVerifyActivity v = Robolectric.buildActivity(SmsVerifyActivity.class, verify).setup().get();
        // Spaces are stripped before comparing, so any grouping the verify field applies to the
        // carried-over phone does not matter.
        assertEquals(PHONE, ((TextView) v.findViewById(R.id.etPhone)).getText().toString().replace(" ", ""));
        v.findViewById(R.id.tvSendCode).performClick();
        // Waits for both the server holding a code for PHONE and the send button disabled, meaning
        // the request finished and the countdown started.
        StandIn.await("code sent", () -> server.smsCode(PHONE) != null && !v.findViewById(R.id.tvSendCode).isEnabled());
        return v;
    }

    @Test
    public void resetPasswordThenLogsInWithIt() throws Exception {
        SmsVerifyActivity v = openVerifyAndSendCode();
        ((TextView) v.findViewById(R.id.etVerifyCode)).setText(server.smsCode(PHONE));
        v.findViewById(R.id.tvVerify).performClick();
        Intent modify = StandIn.nextScreen(v);
        assertEquals(ModifyPasswordActivity.class.getName(), modify.getComponent().getClassName());

        ModifyPasswordActivity m = Robolectric.buildActivity(ModifyPasswordActivity.class, modify).setup().get();
        ((TextView) m.findViewById(R.id.first_password)).setText("new12345");
        ((TextView) m.findViewById(R.id.second_password)).setText("new12345");
        m.findViewById(R.id.tvModifyPasswordSure).performClick();
        // Confirming the new password logs in and opens the main screen without returning to the
        // login form.
        assertEquals(MainActivity.class.getName(), StandIn.nextScreen(m).getComponent().getClassName());
        // The login after the reset succeeded with the new password.
        assertEquals(LoginActivityTest.md5("new12345"), server.received("api/login/passwordLogin").get(0).get("password").getAsString());
        assertEquals(1001, AppPrefs.getInstance().getUserId());
    }

    @Test
    public void wrongCodeStaysOnTheCheck() {
        SmsVerifyActivity v = openVerifyAndSendCode();
        ((TextView) v.findViewById(R.id.etVerifyCode)).setText(server.smsCode(PHONE).equals("000000") ? "111111" : "000000");
        // Clears earlier toasts so the await below only fires on the refusal.
        ShadowToast.reset();
        v.findViewById(R.id.tvVerify).performClick();
        StandIn.await("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong verification code", LoginActivityTest.toast());
        assertTrue(v.findViewById(R.id.etVerifyCode).hasFocus());
        // No screen was started: a wrong code keeps the user on the check with focus back in the
        // code field.
        assertTrue(Shadows.shadowOf(v).getNextStartedActivity() == null);
    }

    @Test
    public void aWrongPhoneAfterTheCountdownIsRefusedWithoutLeavingTheLoadingUp() {
        SmsVerifyActivity v = openVerifyAndSendCode();
        ((TextView) v.findViewById(R.id.etPhone)).setText("138");
        // Advances the main looper's clock by 60 seconds, enough for the countdown to finish and
        // the send button to enable again.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(v.findViewById(R.id.tvSendCode).isEnabled());
        v.findViewById(R.id.tvSendCode).performClick();
        assertEquals(v.getString(R.string.login_toast_right_phone), LoginActivityTest.toast());
        // The phone check refuses before a loading dialog is left open.
        assertFalse(v.loadingDialog.isShowing());
    }
}
