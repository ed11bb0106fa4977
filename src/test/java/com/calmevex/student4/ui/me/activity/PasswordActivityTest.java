/*
 * Robolectric tests drive PasswordActivity against a StandInServer, with account 1001's login
 * stored before the activity is built so its requests carry that token. type fills both fields,
 * which fires their text watchers: these drop characters that are not letters or digits and enable
 * the confirm button only for an acceptable pair. Tests check that the button state, the hashed
 * request body, the success toast and finish, and the server's refusal messages.
 */
package com.calmevex.student4.ui.me.activity;

import static com.calmevex.student4.ui.me.activity.MeActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.network.SignUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Changing the password from the me screen's account row. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {

    private StandInServer server;
    private PasswordActivity a;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Stored before buildActivity so the screen's requests act as account 1001.
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
        a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setText runs the watchers at once, so the button's enabled state can be checked right after.
     */
    private void type(String oldPassword, String newPassword) {
        ((EditText) a.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) a.findViewById(R.id.new_password)).setText(newPassword);
    }

    @Test
    public void changesThePassword() {
        type("123456", "abc12345");
        a.findViewById(R.id.tvSure).performClick();
        // The screen finishes only after the server accepts the change.
        StandIn.await("changed", () -> a.isFinishing());
        assertEquals(a.getString(R.string.password_modify_successful), toast());
        JsonObject sent = server.received("api/password/update").get(0);
        // Both passwords are sent as SignUtils.md5 hashes, never as typed.
        assertEquals(SignUtils.md5("123456"), sent.get("password").getAsString());
        assertEquals(SignUtils.md5("abc12345"), sent.get("newPassword").getAsString());
    }

    @Test
    public void watchersFilterAndCheckBothPasswords() {
        // Refused: old password of five characters, new password of letters only, digits only, or
        // three characters; 123456 with abc12345 is accepted.
        String[][] refused = {{"12345", "abc12345"}, {"123456", "abcdefgh"}, {"123456", "12345678"}, {"123456", "ab1"}};
        for (String[] pair : refused) {
            type(pair[0], pair[1]);
            assertFalse(pair[0] + " / " + pair[1], a.findViewById(R.id.tvSure).isEnabled());
        }
        // Anything but letters and digits is dropped as it is typed.
        type("123 456", "abc-123_45");
        assertEquals("abc12345", ((EditText) a.findViewById(R.id.new_password)).getText().toString());
        assertTrue(a.findViewById(R.id.tvSure).isEnabled());
    }

    @Test
    public void refusalsShowTheServerMessage() {
        // The server refuses this old password with its own message.
        type("111111", "abc12345");
        a.findViewById(R.id.tvSure).performClick();
        StandIn.await("wrong old password", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The old password is wrong", toast());
        // After that refusal focus goes to the old password field.
        assertTrue(a.findViewById(R.id.old_password).hasFocus());

        ShadowToast.reset();
        // Forces the next update to be refused with code 3015, whose server message is shown as
        // is.
        server.failNext("api/password/update", 3015, "The new password is not valid");
        type("123456", "abc12345");
        a.findViewById(R.id.tvSure).performClick();
        StandIn.await("invalid new password", () -> ShadowToast.getLatestToast() != null);
        assertEquals("The new password is not valid", toast());
        assertFalse(a.isFinishing());
    }
}
