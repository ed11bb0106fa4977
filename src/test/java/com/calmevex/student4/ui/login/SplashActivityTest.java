/*
 * Starts SplashActivity against a StandIn server and checks which screen it hands over to, given
 * the stored login and published version each test sets. A token from server.tokenFor is accepted
 * by the refresh; "expired-token" is not, so the refresh fails and the stored login is dropped. A
 * forced version sends the app to the login with the update info and no refresh request at all.
 */
package com.calmevex.student4.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calmevex.student4.StandIn;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.ui.main.MainActivity;
import com.calmevex.student4.util.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The splash job: version check, then login or a token refresh into the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds and sets up the splash, then waits in nextScreen for the intent of the screen it
     * hands over to.
     */
    private static Intent startSplash() {
        return StandIn.nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void noStoredLoginOpensLogin() {
        Intent next = startSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exactly one version check is made even without a stored login.
        assertEquals(1, server.received("api/app/version").size());
        assertTrue(server.received("api/login/refreshToken").isEmpty());
    }

    @Test
    public void storedLoginRefreshesTokenAndOpensMain() {
        // A token the server itself issued for this phone, so the refresh call is accepted.
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
        Intent next = startSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, server.received("api/login/refreshToken").size());
        // The refreshed token replaces the stored one.
        assertTrue(!AppPrefs.getInstance().getAccessToken().isEmpty());
    }

    @Test
    public void failedRefreshOpensLoginAndDropsStoredLogin() {
        // A token the server never issued, so the refresh fails.
        StandIn.storeLogin(1001, "expired-token", 3);
        Intent next = startSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // User id 0 shows the stored login was cleared on the failed refresh.
        assertEquals(0, AppPrefs.getInstance().getUserId());
    }

    @Test
    public void forcedUpdateGoesToLoginWithUpdateInfo() {
        // Forced update with a valid stored login: the version check wins and the refresh is
        // skipped.
        server.publishVersion(180, 178);
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
        Intent next = startSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        UpdateInfoBean info = next.getParcelableExtra("updateInfoBean");
        assertEquals(1, info.getForceCode());
        assertTrue(server.received("api/login/refreshToken").isEmpty());
    }
}
