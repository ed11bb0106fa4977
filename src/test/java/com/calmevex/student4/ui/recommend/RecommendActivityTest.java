/*
 * Robolectric tests of RecommendActivity against the server that StandIn.start returns. Before
 * each test, setUp starts that server and stores a login, and tearDown stops it afterwards.
 * tapFirstLesson waits for the two-row list, lays out the RecyclerView and clicks the first row.
 * toast reads the text of the latest toast's own view. The tests cover four cases: a row opening
 * its review, a refused microphone leading to the app settings, an empty answer followed by a
 * failed refresh, and an offline start that points to the Wi-Fi settings.
 */
package com.calmevex.student4.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.ui.homework.ReviewActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** The recommendations job: the list, then a lesson to review opens its review. */
@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

    /**
     * Each test gets its own server, started in setUp and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // This runs before any test builds the activity, so the screen always starts with this
        // login already stored.
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
    }

    @After
    public void tearDown() {
        // Stops the server this test started, so it does not outlive the test.
        server.stop();
    }

    private static String toast() {
        // Returns null when no toast has been shown, so an assertion compares against null instead
        // of failing on a null toast. The text is read from the layout's tvToast view, not from
        // the toast's own message.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    private static void grantMicrophone() {
        // With RECORD_AUDIO granted, tapping a lesson goes on without a permission request;
        // refusedMicrophoneOffersTheAppSettings skips this call so that the request appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Waits for the loaded list, lays it out and taps its first row. */
    private static void tapFirstLesson(RecommendActivity activity) {
        RecyclerView list = activity.recyclerView;
        // The two rows must have loaded from the server before anything can be tapped.
        StandIn.await("the list", () -> list.getAdapter().getItemCount() == 2);
        // Robolectric does not lay out views here, so measuring and laying out at 1080x1920
        // creates the row views; without this, getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
    }

    @Test
    public void lessonToReviewOpensItsReview() {
        grantMicrophone();
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        StandIn.setNetwork(true, activity);
        tapFirstLesson(activity);
        View first = activity.recyclerView.getChildAt(0);
        // The first row's stage text must be L1-U1-L2, the row whose review the next screen
        // carries.
        assertEquals("L1-U1-L2", ((TextView) first.findViewById(R.id.recommend_item_course_stage)).getText().toString());
        // Any other kind of item asks for a newer app.
        activity.recyclerView.getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.common_need_update), toast());
        // The review screen opened by the first row, carrying class room 5002 and a LessonBean
        // whose lesson is 2.
        Intent next = StandIn.nextScreen(activity);
        assertEquals(ReviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(5002, next.getIntExtra("class_room_id", 0));
        assertEquals(2, ((LessonBean) next.getSerializableExtra("class_room_sch")).getLesson());
    }

    @Test
    public void refusedMicrophoneOffersTheAppSettings() {
        // The microphone is not granted here, so tapping a lesson has to ask for RECORD_AUDIO.
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        tapFirstLesson(activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // Answers the screen's own request code with a denial, as if the user had refused.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the start posted by the dialog button has happened before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
    }

    @Test
    public void emptyListShowsEmptyViewAndALaterFailureOnlyAToast() {
        // The first list request is answered with code 3034. The screen must then show its empty
        // view and keep the network error layout hidden.
        server.failNext("api/recommend/list", 3034, "Nothing to recommend");
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        StandIn.await("the empty view", () -> activity.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.netErrorLayout.getVisibility());
        // After that answer a failure of a pull to refresh keeps the screen and names its code in a toast.
        server.failNext("api/recommend/list", 3001, "Server busy");
        ((RefreshLayout) activity.findViewById(R.id.recommend_refresh)).autoRefresh();
        // The expected toast puts the refresh's code, 3001, into network_connect_error.
        String toast = activity.getString(R.string.network_connect_error, 3001);
        StandIn.await("the toast", () -> {
            // Each poll moves the main looper 100 ms forward so the refresh's answer and its toast
            // are handled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return toast.equals(toast());
        });
        assertEquals(View.VISIBLE, activity.emptyView.getVisibility());
    }

    @Test
    public void noNetworkShowsWifiPromptAndKeepsLoadedList() {
        grantMicrophone();
        // Set before the screen is built, so the first load already finds no network.
        StandIn.setNetwork(false);
        ActivityController<RecommendActivity> screen = Robolectric.buildActivity(RecommendActivity.class).setup();
        RecommendActivity activity = screen.get();
        assertEquals(View.VISIBLE, activity.netErrorLayout.getVisibility());
        Spanned hint = (Spanned) activity.netErrorText.getText();
        // Clicking the hint's first ClickableSpan must open the Wi-Fi settings.
        hint.getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(activity.netErrorText);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // While offline, not a single list request reaches the server.
        assertEquals(0, server.received("api/recommend/list").size());

        StandIn.setNetwork(true, activity);
        // Retrying with the network on loads the list, which tapFirstLesson then waits for.
        activity.findViewById(R.id.tvRetry).performClick();
        StandIn.setNetwork(false, activity);
        // Offline, a lesson to review only tells of the network and the loaded list stays.
        tapFirstLesson(activity);
        assertEquals(activity.getString(R.string.network_error), toast());
        // Offline, the tap starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Pausing and resuming while offline toasts network_disconnect, and the loaded list stays
        // visible.
        screen.pause().resume();
        assertEquals(activity.getString(R.string.network_disconnect), toast());
        assertEquals(View.VISIBLE, activity.recyclerView.getVisibility());
    }
}
