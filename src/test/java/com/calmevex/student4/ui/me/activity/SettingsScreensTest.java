/*
 * Robolectric tests cover the screens MeActivity opens, each against a fresh StandInServer.
 * Choosing a line in ChangeDNSActivity saves its id, rebuilds the Retrofit base URL and changes
 * how LineReplacer rewrites server URLs. AboutUsActivity shows the app version, answers an update
 * check with a toast or the update dialog, and opens its links in H5Activity through a url extra.
 * The H5 test calls the page's JavaScript bridge from a background thread, shows the confirm
 * dialog on the main looper and checks the callback script sent back to the page.
 */
package com.calmevex.student4.ui.me.activity;

import static com.calmevex.student4.ui.me.activity.MeActivityTest.text;
import static com.calmevex.student4.ui.me.activity.MeActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.update.UpdateDialog;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LineReplacer;
import com.calmevex.student4.widget.ConfirmDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lib.common.base.net.ApiClient;
import standin.StandInServer;

/** The settings screens MeActivity opens: the line switch and about us. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void choosingALineRewritesTheHosts() {
        ChangeDNSActivity a = Robolectric.buildActivity(ChangeDNSActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.rvList);
        // The two lines come from the server, so the list is polled until both rows exist.
        StandIn.await("lines", () -> list.getChildCount() == 2);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivSelect).getVisibility());
        // Line 1 keeps this machine's name; line 2 reaches the same server by its address.
        assertEquals(server.baseUrl(), LineReplacer.replaceLine(ServerEndpoint.HTTP_SERVER.getUrl()));

        list.getChildAt(1).performClick();
        assertEquals(a.getString(R.string.dns_change_success), toast());
        // The chosen line's id, 2, is saved in prefs.
        assertEquals(2, AppPrefs.getInstance().getDnsId());
        String line2 = "http://127.0.0.1:" + server.port() + "/";
        assertEquals(line2, ApiClient.getRetrofit().baseUrl().toString());
        assertEquals(line2 + "oss/student4/x.png",
                LineReplacer.replaceLine(ServerEndpoint.ALIYUN_URL.getUrl() + "x.png"));
        // The tick moves once the list redraws, so it is polled.
        StandIn.await("mark moved", () -> list.getChildAt(1).findViewById(R.id.ivSelect).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aboutUsShowsVersionUpdateAndLinks() {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The label is the version string resource formatted with 1.7.5.
        assertEquals(a.getString(R.string.version, "1.7.5"), text(a, R.id.au_tv_app_version));

        // Nothing newer is published yet, so the check ends in the latest-version toast.
        a.findViewById(R.id.au_tv_check_update).performClick();
        StandIn.await("latest", () -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.about_is_latest_version), toast());

        server.publishVersion(180, 170);
        a.findViewById(R.id.au_tv_check_update).performClick();
        // The check is asynchronous; the dialog is polled for.
        StandIn.await("update dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        // Not forced (1.7.5 is above the minimum): it may be put off.
        assertEquals(View.VISIBLE, update.findViewById(R.id.update_cancel).getVisibility());

        a.findViewById(R.id.tvService).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        // Building H5Activity from the started intent shows the url extra is loaded as is.
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, page).setup().get();
        assertEquals(server.baseUrl() + "h5/agreementPd", shadowOf((WebView) h5.findViewById(R.id.wvView)).getLastLoadedUrl());
        a.findViewById(R.id.tvPrivate).performClick();
        assertEquals(server.baseUrl() + "h5/privacyPd", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void h5PageAlertAsksAndAnswersThePage() throws Exception {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), H5Activity.class).putExtra("url", server.baseUrl() + "h5/agreementPd");
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, page).setup().get();
        WebView web = h5.findViewById(R.id.wvView);
        // The bridge is registered on the WebView under the name JsToAndroid.
        H5Activity.JsBridge bridge = (H5Activity.JsBridge) shadowOf(web).getJavascriptInterface("JsToAndroid");
        // The page's script calls the bridge on the WebView's own thread.
        Thread script = new Thread(() -> bridge.prompt("{\"msgTag\":\"alertView\",\"id\":\"H5_1\",\"content\":\"Leave?\","
                + "\"cancel\":\"No\",\"confirm\":\"Yes\"}"));
        script.start();
        // Joining makes sure the bridge has posted its work before the looper is run.
        script.join();
        // The dialog is shown from a task posted to the main looper, so it appears only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof ConfirmDialog && alert.isShowing());
        // The alert's content becomes the dialog message.
        assertEquals("Leave?", ((TextView) alert.findViewById(R.id.tvDialogMessage)).getText().toString());
        alert.findViewById(R.id.tvDialogConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The answer echoes the alert's id, with select set to confirm, as a quoted JSON string
        // passed to webapi.alertViewBack.
        assertEquals("javascript:webapi.alertViewBack(" + JSONObject.quote("{\"msgTag\":\"alertViewBack\",\"id\":\"H5_1\",\"select\":\"confirm\"}") + ")",
                shadowOf(web).getLastEvaluatedJavascript());
    }
}
