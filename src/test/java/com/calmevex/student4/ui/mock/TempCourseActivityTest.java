/*
 * Robolectric tests drive TempCourseActivity against a StandInServer, with account 1002 logged in
 * and camera and microphone granted in setUp so entering a room never stops for permissions. The
 * row helper waits for the adapter to fill, then lays the list out by hand so its child views
 * exist. Entering a room sends a check request and, on success, opens ClassRoomActivity with the
 * room id and a room type; refusals end in a toast with the code. Other tests cover the empty
 * list, and the network error view that blocks loading and entry while offline.
 */
package com.calmevex.student4.ui.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** The trial classes job: the list of trial rooms, then entering one opens its classroom. */
@RunWith(RobolectricTestRunner.class)
public class TempCourseActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.storeLogin(1002, server.tokenFor("13800000002"), 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns null when no toast has been shown, so it can be polled before the first toast.
     */
    private static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    /** The row of a trial room, once the list has come and been laid out. */
    private static View row(TempCourseActivity activity, int position) {
        RecyclerView list = activity.courseList;
        // The trial rooms arrive asynchronously, so the adapter is polled until it has items.
        StandIn.await("the trial rooms", () -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        // The list gets a 1080x1920 layout by hand; without one it has no children for getChildAt
        // to return.
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }

    /** Lets the screen's clock run on a little (animations), then tells the condition. */
    static boolean later(boolean condition) {
        // The argument is evaluated before this call, so each poll reports the state from before
        // this idle, and the idle's effect shows on the next poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return condition;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void enteringATrialRoomOpensItsClassroom() {
        TempCourseActivity activity = Robolectric.buildActivity(TempCourseActivity.class).setup().get();
        // Row 1 is a trial lesson; row 0 is the device test.
        View row = row(activity, 1);
        assertEquals("Level 1 Unit 1 Lesson 2", text(row, R.id.tempTitle));
        assertEquals("Mr. Brown", text(row, R.id.tempTeacher));
        // Pulled down, the list is asked for again.
        activity.refreshLayout.autoRefresh();
        // Two list requests: the first load and the refresh.
        StandIn.await("the refresh", () -> later(server.received("api/mock/list").size() == 2));
        // The row is fetched again, since the refresh rebinds the list.
        row(activity, 1).findViewById(R.id.tvStartClass).performClick();
        Intent next = StandIn.nextScreen(activity);
        assertEquals(ClassRoomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9002, next.getIntExtra("class_room_id", 0));
        // A trial room enters with type 5, the device test at 590 with type 6.
        assertEquals(5, next.getIntExtra("class_room_type", 0));
        assertEquals(9002, server.received("api/class/checkEnter").get(0).get("id").getAsInt());
    }

    @Test
    public void deviceTestEntersItsRoomEvenWhenTheRoomLookupFails() {
        // The next room lookup fails with 3010, yet the device test still opens its room.
        server.failNext("api/class/room", 3010, "No such lesson");
        TempCourseActivity activity = Robolectric.buildActivity(TempCourseActivity.class).setup().get();
        View row = row(activity, 0);
        assertEquals(activity.getString(R.string.temp_device_test), text(row, R.id.tempTitle));
        row.findViewById(R.id.tvStartClass).performClick();
        Intent next = StandIn.nextScreen(activity);
        assertEquals(9001, next.getIntExtra("class_room_id", 0));
        assertEquals(6, next.getIntExtra("class_room_type", 0));
    }

    @Test
    public void refusedEntryTellsItsCode() {
        TempCourseActivity activity = Robolectric.buildActivity(TempCourseActivity.class).setup().get();
        // Each code leads to the same toast, main_class_course_adjust formatted with the code, so
        // 3009 gives that string with 3009 and the server's message is not shown.
        for (int code : new int[]{3002, 3008, 3009, 3010, 3017, 3018}) {
            server.failNext("api/class/checkEnter", code, "refused");
            row(activity, 1).findViewById(R.id.tvStartClass).performClick();
            String expected = activity.getString(R.string.main_class_course_adjust, code);
            StandIn.await("refusal " + code, () -> expected.equals(toast()));
        }
        // No refusal goes on to the room lookup or opens a screen.
        assertTrue(server.received("api/class/room").isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyListShowsNoCourseAndItsLinkGoesBack() {
        // The next list request is refused, which leaves the list without rooms.
        server.failNext("api/mock/list", 0, "");
        TempCourseActivity activity = Robolectric.buildActivity(TempCourseActivity.class).setup().get();
        StandIn.await("the empty view", () -> activity.noCourseLayout.getVisibility() == View.VISIBLE);
        TextView back = activity.findViewById(R.id.tv_click_back);
        Spanned link = (Spanned) back.getText();
        // The first clickable span in the empty view's text finishes the screen.
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsWifiPromptAndBlocksEntry() {
        // Off before the build, so the screen starts on the network error view; the call after the
        // build passes the activity too.
        StandIn.setNetwork(false);
        TempCourseActivity activity = Robolectric.buildActivity(TempCourseActivity.class).setup().get();
        StandIn.setNetwork(false, activity);
        assertEquals(View.VISIBLE, activity.netErrorLayout.getVisibility());
        Spanned hint = (Spanned) activity.netErrorText.getText();
        hint.getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(activity.netErrorText);
        // The span in the hint opens the system's Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.tvRetry).performClick();
        // Retrying while offline only toasts; no list request is sent.
        assertEquals(activity.getString(R.string.network_error), toast());
        assertTrue(server.received("api/mock/list").isEmpty());

        StandIn.setNetwork(true, activity);
        // Back online, retry loads the list and hides the error view.
        activity.findViewById(R.id.tvRetry).performClick();
        View row = row(activity, 1);
        assertEquals(View.GONE, activity.netErrorLayout.getVisibility());
        StandIn.setNetwork(false, activity);
        row.findViewById(R.id.tvStartClass).performClick();
        // Going offline again blocks entry before the check request.
        assertEquals(activity.getString(R.string.network_error), toast());
        assertTrue(server.received("api/class/checkEnter").isEmpty());
    }
}
