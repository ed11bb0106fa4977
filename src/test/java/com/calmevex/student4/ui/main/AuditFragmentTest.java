/*
 * Drives the audit page of MainActivity against a StandIn server, logging in with login(server,
 * phone, id, 1) and opening through open(server). The page loads the account's schedules first,
 * one tab per schedule, then the classes of the selected tab. The server records each request
 * body, so tests compare them as JSON strings. Which account is used decides the data: 13800000003
 * has two schedules, 13800000004 also has a child in lesson 3, and 13800000001 has no schedule.
 * failNext makes the next call to a path fail with the given code, which the error panel shows.
 */
package com.calmevex.student4.ui.main;

import static com.calmevex.student4.ui.main.StudentFragmentTest.login;
import static com.calmevex.student4.ui.main.StudentFragmentTest.open;
import static com.calmevex.student4.ui.main.StudentFragmentTest.row;
import static com.calmevex.student4.ui.main.StudentFragmentTest.text;
import static com.calmevex.student4.ui.main.StudentFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The supervisor's main screen: today's schedules, their classes, the room search, and watching a class. */
@RunWith(RobolectricTestRunner.class)
public class AuditFragmentTest {

    private StandInServer server;
    /**
     * Set by openAs, or built directly in lostConnection; the helpers below read from it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Camera and audio permissions are granted for every test in this class.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Looks the list up again on every call, so awaits see the current adapter after reloads.
     */
    private RecyclerView classes() {
        return main.findViewById(R.id.rvAuditList);
    }

    /**
     * Logs the account in with the last argument 1, then opens the main screen on the audit page.
     */
    private void openAs(String phone, int id) {
        login(server, phone, id, 1);
        main = open(server);
    }

    /**
     * Clicks, then waits for and returns the intent of the screen the click started.
     */
    private Intent enter(View clicked) {
        clicked.performClick();
        return StandIn.nextScreen(main);
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void schedulesClassesSearchAndWatching() {
        openAs("13800000003", 1003);
        TabLayout tabs = main.findViewById(R.id.tlTabs);
        // Waits for the first schedule's classes; by then both schedule tabs exist.
        StandIn.await("classes", () -> classes().getAdapter().getItemCount() == 1);
        assertEquals(2, tabs.getTabCount());
        // Only one classes request so far, for schId 7001, the first tab's schedule.
        assertEquals("[{\"schId\":7001}]", server.received("api/audit/classes").toString());
        View now = row(classes(), 0);
        assertEquals("Academic English 501", text(now, R.id.tvLesson));
        assertEquals("Ms. Green", text(now, R.id.tvTeacher));
        assertEquals("P1U1L3", text(now, R.id.tvProgress));
        assertEquals("Lily", text(now, R.id.tvStudent1));
        assertEquals("Leo", text(now, R.id.tvStudent2));
        // With two students in the class, the third student slot is hidden.
        assertEquals(View.GONE, now.findViewById(R.id.flStu3).getVisibility());

        // Tomorrow's schedule: Lily is on leave.
        tabs.getTabAt(1).select();
        // Selecting the second tab makes a second classes request. The await also checks the
        // progress text, since the old row may still be shown while it loads.
        StandIn.await("tomorrow", () -> server.received("api/audit/classes").size() == 2 && "P1U1L4".equals(text(row(classes(), 0), R.id.tvProgress)));
        // Index 2 of getCompoundDrawables is the right-hand drawable, the mark shown beside the
        // student on leave.
        assertTrue(((TextView) row(classes(), 0).findViewById(R.id.tvStudent1)).getCompoundDrawables()[2] != null);

        // Watching a class: Grace has no child in it, so she enters as assistant (3).
        Intent room = enter(row(classes(), 0).findViewById(R.id.clRoot));
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(5004, room.getIntExtra("class_room_id", 0));
        // Type 3 comes from the checkIdentity answer below, which was asked for class 5004.
        assertEquals(3, room.getIntExtra("class_room_type", -1));
        assertEquals("[{\"id\":5004}]", server.received("api/class/checkIdentity").toString());

        // The room search: the button waits for an id; a wrong one is told.
        EditText id = main.findViewById(R.id.etRoomID);
        // Enter stays disabled until a room id is typed.
        assertFalse(main.findViewById(R.id.tvEnterRoom).isEnabled());
        id.setText("4242");
        // The clear icon appears once the field has text.
        assertEquals(View.VISIBLE, shown(R.id.ivDelete));
        main.findViewById(R.id.tvEnterRoom).performClick();
        // 4242 is not a room on the server, so the search answers with the wrong-id toast.
        StandIn.await("refusal", () -> main.getString(R.string.main_class_room_id_right).equals(toast()));
        main.findViewById(R.id.ivDelete).performClick();
        assertEquals("", id.getText().toString());
        id.setText("5003");
        // A valid id enters that room, again as type 3 for this account.
        room = enter(main.findViewById(R.id.tvEnterRoom));
        assertEquals(5003, room.getIntExtra("class_room_id", 0));
        assertEquals(3, room.getIntExtra("class_room_type", -1));
    }

    /** Leo is also a student of lesson 3: checking his identity lets him watch as auditor (2). */
    @Test
    public void parentWatchesAsAuditor() {
        openAs("13800000004", 1004);
        StandIn.await("classes", () -> classes().getAdapter().getItemCount() == 1);
        Intent room = enter(row(classes(), 0).findViewById(R.id.clRoot));
        assertEquals(5003, room.getIntExtra("class_room_id", 0));
        // Type 2 here against 3 for the other account: the identity check answers differently for
        // someone with a child in the class.
        assertEquals(2, room.getIntExtra("class_room_type", -1));
    }

    /** No schedule today: the empty text. */
    @Test
    public void noScheduleToday() {
        openAs("13800000001", 1001);
        StandIn.await("empty", () -> shown(R.id.tvAuditNone) == View.VISIBLE);
        // With no schedule there are no tabs, and no classes request is made.
        assertEquals(0, ((TabLayout) main.findViewById(R.id.tlTabs)).getTabCount());
        assertEquals(0, server.received("api/audit/classes").size());
    }

    /** Failed loads show the error panel with their code, and its retry loads again. */
    @Test
    public void failedLoads() {
        // Only the schedules call fails, with code 5000, which the panel shows through
        // network_connect_error.
        server.failNext("api/audit/schedules", 5000, "busy");
        openAs("13800000003", 1003);
        StandIn.await("error", () -> shown(R.id.llNetError) == View.VISIBLE);
        assertEquals(main.getString(R.string.network_connect_error, 5000), text(main.findViewById(R.id.llNetError), R.id.tvNetError));
        // Queues a failure on the classes call. The retry then gets the schedules but fails on the
        // classes, so the panel shows 3001.
        server.failNext("api/audit/classes", 3001, "No such schedule");
        main.findViewById(R.id.tvRetry).performClick();
        StandIn.await("classes error", () -> server.received("api/audit/classes").size() == 1 && main.getString(R.string.network_connect_error, 3001)
                .equals(text(main.findViewById(R.id.llNetError), R.id.tvNetError)));
        // No failure is queued this time, so the second retry loads the class and hides the panel.
        main.findViewById(R.id.tvRetry).performClick();
        StandIn.await("classes", () -> classes().getAdapter().getItemCount() == 1 && shown(R.id.llNetError) == View.GONE);
        assertEquals(View.VISIBLE, shown(R.id.rvAuditList));
    }

    /** Offline: the error panel with the Wi-Fi settings link; retry once online. */
    @Test
    public void lostConnection() {
        login(server, "13800000003", 1003, 1);
        // Network off before the activity is built, so no schedules request is made at all.
        StandIn.setNetwork(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, shown(R.id.llNetError));
        assertEquals(0, server.received("api/audit/schedules").size());
        TextView note = main.findViewById(R.id.tvNetError);
        Spanned retry = (Spanned) note.getText();
        // The error text holds a clickable span; clicking the first one starts the Wi-Fi settings
        // screen.
        retry.getSpans(0, retry.length(), ClickableSpan.class)[0].onClick(note);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // Network back on, with main passed in; the retry then loads normally.
        StandIn.setNetwork(true, main);
        main.findViewById(R.id.tvRetry).performClick();
        StandIn.await("classes", () -> classes().getAdapter().getItemCount() == 1);
    }
}
