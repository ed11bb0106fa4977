/*
 * Robolectric tests of the course list screen, each run against a StandInServer taken from
 * StandIn.start in setUp, with a login stored before any screen is built. The static helpers
 * openFromMain, layout, text, later, awaitToast and toast are also imported by
 * CoursePathActivityTest, so a change to them affects both files. Each test drives the screen with
 * clicks, retries and refreshes, then checks visible views, their texts, started intents and the
 * requests the server recorded. A failure is queued with failNext before the action that sends the
 * request, and results are polled with StandIn.await because the screen updates only after an
 * answer arrives.
 */
package com.calmevex.student4.ui.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import com.calmevex.student4.entity.CourseBean;
import com.calmevex.student4.ui.main.MainActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** The course list: opened from the main screen's course button, it lists the courses and opens a course's path. */
@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

    /** The course button is on the tablet layout of the main screen only. */
    static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    /**
     * Replaced in each setUp and stopped in tearDown, so recorded requests and queued failures are
     * read from this test's server only.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Runs before any activity is built, so user 1001 and the server's token for that phone
        // number are stored when the screens first load.
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the server is stopped in every case.
        server.stop();
    }

    /** The main screen, then a click on its course button; returns the course list once it shows. */
    static CourseActivity openFromMain(StandInServer server) {
        StandIn.setNetwork(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await("client config", () -> !server.received("api/app/config").isEmpty());
        main.findViewById(R.id.ivCourse).performClick();
        // Robolectric only records the activity the click starts; building it from that captured
        // intent gives the course list the same intent and extras the real click produced.
        CourseActivity courses = Robolectric.buildActivity(CourseActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = courses.findViewById(R.id.rvList);
        StandIn.await("courses", () -> list.getAdapter().getItemCount() > 0);
        // A RecyclerView has no child rows until it is measured and laid out, so without this
        // getChildAt would return null in the tests.
        layout(list);
        return courses;
    }

    static void layout(View v) {
        // 1280 by 800 matches the w1280dp and h800dp of the TABLET qualifier.
        v.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1280, 800);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The condition, after letting the screen's animations run on for a moment. */
    static boolean later(boolean condition) {
        // The argument is evaluated before this call, so the value returned was read before the
        // 100 ms idle; effects of the idle are seen only on the next poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return condition;
    }

    static void awaitToast(String text) {
        // Polls until the latest toast reads exactly the text, letting the looper run 100 ms
        // between checks.
        StandIn.await("toast " + text, () -> later(text.equals(toast())));
    }

    /** The text of the last toast, or null. */
    static String toast() {
        // Reads the tvToast view of the toast's layout, so only toasts built from that layout
        // match; null until any toast has been shown.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.tvToast);
    }

    @Test
    @Config(qualifiers = TABLET)
    public void listsCoursesAndOpensPath() {
        CourseActivity courses = openFromMain(server);
        RecyclerView list = courses.findViewById(R.id.rvList);
        // After layout, two courses give exactly two child rows.
        assertEquals(2, list.getChildCount());
        // Academic (type 2): English name and where the student is; phonics (type 1): both names.
        assertEquals("Academic English", text(list.getChildAt(0), R.id.tvName));
        // The arguments 1, 1 and 3 agree with the lesson 3 that the path intent carries below.
        assertEquals(courses.getString(R.string.course_sub_title, 1, 1, 3), text(list.getChildAt(0), R.id.tvProgress));
        assertEquals("自然拼读", text(list.getChildAt(1), R.id.tvName));
        assertEquals("Phonics", text(list.getChildAt(1), R.id.tvProgress));

        list.getChildAt(0).findViewById(R.id.llRoot).performClick();
        Intent path = shadowOf(courses).getNextStartedActivity();
        assertEquals(CoursePathActivity.class.getName(), path.getComponent().getClassName());
        // The course goes to the path as a Serializable extra under "course_data".
        CourseBean course = (CourseBean) path.getSerializableExtra("course_data");
        assertEquals(1, course.getCourseId());
        assertEquals(3, course.getLesson());
    }

    /** On a phone: a first failure shows its code with a retry; pulling to refresh reloads, and 3001 means no course. */
    @Test
    public void errorRetryAndPullToRefresh() {
        StandIn.setNetwork(true);
        // Queued before the screen is built, so the screen's first course-list request fails with
        // code 3000.
        server.failNext("api/course/list", 3000, "Please log in again");
        CourseActivity courses = Robolectric.buildActivity(CourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)).setup().get();
        View error = courses.findViewById(R.id.llNetError);
        StandIn.await("error", () -> error.getVisibility() == View.VISIBLE);
        // The error text includes the server's code through network_connect_error.
        assertEquals(courses.getString(R.string.network_connect_error, 3000), text(courses.getWindow().getDecorView(), R.id.tvNetError));

        courses.findViewById(R.id.tvRetry).performClick();
        RecyclerView list = courses.findViewById(R.id.rvList);
        // The retry sends the second course-list request, which succeeds with two courses.
        StandIn.await("courses", () -> list.getAdapter().getItemCount() == 2 && list.getVisibility() == View.VISIBLE);

        // Once courses have shown, another failure only toasts; 3001 empties the screen.
        RefreshLayout refresh = courses.findViewById(R.id.refreshLayout);
        server.failNext("api/course/list", 3000, "Please log in again");
        refresh.autoRefresh();
        // Three requests: the failed first load, the retry and this refresh; waiting for
        // RefreshState.None ensures the refresh has finished before the toast is checked.
        StandIn.await("second load", () -> later(server.received("api/course/list").size() == 3 && refresh.getState() == RefreshState.None));
        awaitToast(courses.getString(R.string.network_connect_error, 3000));
        // Courses already shown stay visible after a failed refresh.
        assertEquals(View.VISIBLE, list.getVisibility());
        server.failNext("api/course/list", 3001, "No course yet");
        refresh.autoRefresh();
        View empty = courses.findViewById(R.id.ivNone);
        StandIn.await("empty", () -> later(empty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());
    }

    /** Offline, the list shows the no-network text, whose link opens the Wi-Fi settings; retry loads once online. */
    @Test
    public void offlineOffersWifiSettings() {
        // Turned off before the screen is built, so no request is sent (checked below).
        StandIn.setNetwork(false);
        CourseActivity courses = Robolectric.buildActivity(CourseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseActivity.class)).setup().get();
        assertEquals(View.VISIBLE, courses.findViewById(R.id.llNetError).getVisibility());
        TextView note = courses.findViewById(R.id.tvNetError);
        // link[0] is the first clickable span in the no-network text.
        ClickableSpan[] link = ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class);
        assertEquals("网络设置", note.getText().subSequence(((Spanned) note.getText()).getSpanStart(link[0]),
                ((Spanned) note.getText()).getSpanEnd(link[0])).toString());
        // The span's onClick is called directly instead of touching the text.
        link[0].onClick(note);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(courses).getNextStartedActivity().getAction());
        // Offline, not even the link sent a course-list request.
        assertEquals(0, server.received("api/course/list").size());

        StandIn.setNetwork(true);
        // With the network back on, the retry performs the first load.
        courses.findViewById(R.id.tvRetry).performClick();
        RecyclerView list = courses.findViewById(R.id.rvList);
        StandIn.await("courses", () -> list.getAdapter().getItemCount() == 2 && list.getVisibility() == View.VISIBLE);
    }
}
