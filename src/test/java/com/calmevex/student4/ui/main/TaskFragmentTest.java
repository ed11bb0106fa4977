/*
 * Robolectric tests of MainActivity in the phone layout, where tasks are a single list whose first
 * row holds the banners. The tests run against the StandIn server with the same stored login as
 * StudentFragmentTest and reuse its static helpers to open the screen, lay out rows and read
 * toasts. A refresh pulls the RefreshLayout and counts as done once a new banner request has
 * arrived and the layout is back to RefreshState.None. Every row click first advances the looper,
 * so timers and time-based row state are current.
 */
package com.calmevex.student4.ui.main;

import static com.calmevex.student4.ui.main.StudentFragmentTest.idle;
import static com.calmevex.student4.ui.main.StudentFragmentTest.login;
import static com.calmevex.student4.ui.main.StudentFragmentTest.open;
import static com.calmevex.student4.ui.main.StudentFragmentTest.row;
import static com.calmevex.student4.ui.main.StudentFragmentTest.text;
import static com.calmevex.student4.ui.main.StudentFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;
import com.calmevex.student4.ui.homework.ReviewActivity;
import com.calmevex.student4.ui.recommend.RecommendActivity;
import com.calmevex.student4.widget.EvaluateDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The study task page of phones: tasks with their times, the banners, the teacher's info, leaves. */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

    /** Rows: the banners, then Lily's lessons by start (as on tablets, one further down). */
    static final int BANNER = 0, REVIEWED = 2, NOW = 3, PHONICS = 4, LEAVE = 5, LATER = 6;

    private StandInServer server;
    private MainActivity main;
    /**
     * Assigned by openTasks or lostConnection. task and refresh lay out rows from it.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        server = StandIn.start();
        login(server, "13800000001", 1001, 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for the given row count and for at least one banner request. 7 is the full list, and 1
     * is the count left when the tasks fail or are empty.
     */
    private void openTasks(int rows) {
        main = open(server);
        list = main.findViewById(R.id.taskRV);
        StandIn.await("tasks", () -> list.getAdapter().getItemCount() == rows && !server.received("api/banner/list").isEmpty());
        // Advances the looper so delayed work from the first loads has run.
        idle(1100);
    }

    private View task(int position) {
        return row(list, position);
    }

    /**
     * Advances 1.1 seconds before each click so countdowns and start-dependent controls reflect
     * the current time.
     */
    private void click(int position, int id) {
        idle(1100);
        task(position).findViewById(id).performClick();
    }

    /** Pulls the list down, as a finger does, and waits for the answer. */
    private void refresh() {
        RefreshLayout refresh = main.findViewById(R.id.task_refresh_layout);
        // Records the banner load count first, so a higher count later shows that the pull reached
        // the server.
        int loads = server.received("api/banner/list").size();
        // Lays out the list at row 0 first, so the list is at its top when the pull starts.
        row(list, 0);
        refresh.autoRefresh();
        // The wait also needs state None, because the answer can arrive before the header finishes
        // animating.
        StandIn.await("reload", () -> later(server.received("api/banner/list").size() > loads && refresh.getState() == RefreshState.None));
    }

    /** The refresh layout animates: the condition is read after a little time. */
    private static boolean later(boolean condition) {
        // The condition is evaluated by the caller before this idle, so each poll judges the state
        // left by the previous poll's 100 ms of looper time.
        idle(100);
        return condition;
    }

    private int shown(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void tasksBannersTeacherAndEntries() {
        // The phonics lesson (pattern 1) starts in under five minutes: it counts down.
        server.moveLesson(5101, 5);
        // Moves lesson 5101 five minutes ahead of now before the screen loads its tasks.
        openTasks(7);
        String countdown = text(task(PHONICS), R.id.task_course_timer);
        // The minutes digit may be 3 or 4, depending on how much looper time the open and its
        // idles consumed.
        assertTrue(countdown, countdown.matches("[34]分\\d+秒后开课"));
        assertEquals(main.getString(R.string.task_classing), text(task(NOW), R.id.task_course_timer));
        // The later lesson shows no timer, and its entry only toasts that the room has not
        // started. The current lesson's review is refused as too early.
        assertEquals(View.GONE, task(LATER).findViewById(R.id.task_course_timer).getVisibility());
        click(LATER, R.id.include_class_playBack);
        assertEquals(main.getString(R.string.main_class_room_not_start), toast());
        click(NOW, R.id.include_review);
        assertEquals(main.getString(R.string.main_class_review_later), toast());

        // The banner linking the recommendations opens them.
        RecyclerView banner = task(BANNER).findViewById(R.id.banner);
        // The banner fills its pages after the row binds, so the test waits for a child before
        // clicking it.
        StandIn.await("banner", () -> banner.getChildCount() > 0);
        banner.getChildAt(0).findViewById(R.id.iv_banner_item).performClick();
        assertEquals(RecommendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Yesterday's lesson: its review, and the teacher's evaluation.
        click(REVIEWED, R.id.include_review);
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(5002, review.getIntExtra("class_room_id", 0));
        // 3026 gives the no-teacher toast and 3000 the general network error. Each round waits for
        // its own toast.
        int[][] refusals = {{3026, R.string.main_class_tch_not_exist}, {3000, R.string.network_error}};
        for (int[] c : refusals) {
            server.failNext("api/class/teacher", c[0], "refused");
            click(REVIEWED, R.id.include_feedBack);
            StandIn.await("refusal", () -> main.getString(c[1]).equals(toast()));
        }
        click(REVIEWED, R.id.include_feedBack);
        StandIn.await("teacher", () -> ShadowDialog.getLatestDialog() instanceof EvaluateDialog);
        // get(2) is the third teacher request, after the two refused ones.
        assertEquals("{\"classSchId\":5002}", server.received("api/class/teacher").get(2).toString());
        Dialog evaluate = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.class_room_evaluate, "Ms. Green"), text(evaluate.getWindow().getDecorView(), R.id.tvTitle));
        evaluate.findViewById(R.id.tvConfirm).performClick();
        StandIn.await("evaluated", () -> task(REVIEWED).findViewById(R.id.include_feedBack).getVisibility() == View.GONE);

        // The phonics lesson enters the class room in its own role (4).
        click(PHONICS, R.id.include_class_playBack);
        Intent room = StandIn.nextScreen(main);
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(5101, room.getIntExtra("class_room_id", 0));
        assertEquals(4, room.getIntExtra("class_room_type", -1));
    }

    /** Cancelling a leave from the class entry: refusals, then the entry, which tomorrow's lesson can't have yet. */
    @Test
    public void leaveIsCancelledBeforeEntering() {
        openTasks(7);
        int[][] cases = {{3031, R.string.main_class_has_been_started}, {3000, R.string.main_class_cancel_fail}};
        for (int[] c : cases) {
            server.failNext("api/leave/cancel", c[0], "refused");
            click(LEAVE, R.id.include_class_playBack);
            ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
            StandIn.await("refusal", () -> main.getString(c[1]).equals(toast()));
            // A refused cancel leaves the duty mark in place.
            assertEquals(View.VISIBLE, task(LEAVE).findViewById(R.id.task_course_duty).getVisibility());
        }
        // Counts task loads, so the wait below sees the reload that follows the entry check.
        int loads = server.received("api/task/list").size();
        click(LEAVE, R.id.include_class_playBack);
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.main_cancel_ask_for_leave), text(leave.getWindow().getDecorView(), R.id.tvDialogMessage));
        leave.findViewById(R.id.tvDialogConfirm).performClick();
        // The entry check refuses (not started yet, 3008): the list reloads, without the leave now.
        StandIn.await("reload", () -> server.received("api/task/list").size() > loads);
        // The entry check's 3008 code appears in the course-adjust text.
        assertEquals(main.getString(R.string.main_class_course_adjust, 3008), toast());
        // Only the successful cancel leads on to checkEnter, so exactly one body is recorded.
        assertEquals("[{\"id\":5004,\"version\":140}]", server.received("api/class/checkEnter").toString());
        StandIn.await("no leave", () -> task(LEAVE).findViewById(R.id.task_course_duty).getVisibility() == View.GONE);
    }

    /** Failed loads: unknown codes show the error view until a load succeeds, the known ones their empty texts. */
    @Test
    public void failedLoads() {
        // Only the task list fails here. The screen opens with a single row and shows the error
        // view, and the code is toasted as well.
        server.failNext("api/task/list", 5000, "busy");
        openTasks(1);
        StandIn.await("error", () -> shown(R.id.taskNetError) == View.VISIBLE);
        assertEquals(main.getString(R.string.network_connect_error, 5000), text(main.findViewById(R.id.taskNetError), R.id.tvNetError));
        assertEquals(main.getString(R.string.network_connect_error, 5000), toast());
        // The retry control loads again without a queued failure, and the seven rows replace the
        // error view.
        main.findViewById(R.id.tvRetry).performClick();
        StandIn.await("tasks", () -> list.getAdapter().getItemCount() == 7);
        assertEquals(View.GONE, shown(R.id.taskNetError));

        int[][] cases = {{3035, R.string.task_class_empty, R.string.task_continue_by_buying},
                {3025, R.string.task_waiting_class, R.string.task_phone}, {3001, R.string.task_no_class, R.string.task_phone}};
        for (int[] c : cases) {
            server.failNext("api/task/list", c[0], "none");
            refresh();
            // Each empty code leaves one row, with the empty view showing its two texts.
            assertEquals(1, list.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, shown(R.id.task_empty));
            assertEquals(main.getString(c[1]), text(main.findViewById(R.id.task_empty), R.id.task_tv1_place_holder));
            assertEquals(main.getString(c[2]), text(main.findViewById(R.id.task_empty), R.id.task_tv2_place_holder));
        }
        // After the empty rounds, an unknown code only toasts and the error view stays hidden,
        // unlike the first failure on open.
        server.failNext("api/task/list", 5001, "busy");
        refresh();
        assertEquals(main.getString(R.string.network_connect_error, 5001), toast());
        assertEquals(View.GONE, shown(R.id.taskNetError));
    }

    /** A student without classes: the server's 3025 shows the waiting text. */
    @Test
    public void noClassesYet() {
        // Replaces the stored login with a second student, whom the server answers with 3025,
        // before opening.
        login(server, "13800000002", 1002, 3);
        openTasks(1);
        StandIn.await("empty", () -> shown(R.id.task_empty) == View.VISIBLE);
        assertEquals(main.getString(R.string.task_waiting_class), text(main.findViewById(R.id.task_empty), R.id.task_tv1_place_holder));
    }

    /** Offline: the error view with the Wi-Fi settings link at first; once loaded, a refresh only tells. */
    @Test
    public void lostConnection() {
        StandIn.setNetwork(false);
        // The screen is built offline without open, so nothing is requested.
        main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        list = main.findViewById(R.id.taskRV);
        assertEquals(View.VISIBLE, shown(R.id.taskNetError));
        TextView note = main.findViewById(R.id.tvNetError);
        Spanned retry = (Spanned) note.getText();
        // The note's clickable span opens the Wi-Fi settings.
        retry.getSpans(0, retry.length(), ClickableSpan.class)[0].onClick(note);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        StandIn.setNetwork(true, main);
        // Back online, the retry control loads the full list.
        main.findViewById(R.id.tvRetry).performClick();
        StandIn.await("tasks", () -> list.getAdapter().getItemCount() == 7);
        StandIn.setNetwork(false, main);
        // Clears earlier toasts so the wait sees only the answer to this pull.
        ShadowToast.reset();
        // Pulls with autoRefresh directly instead of refresh, since refresh waits for a new banner
        // load.
        row(list, 0);
        ((RefreshLayout) main.findViewById(R.id.task_refresh_layout)).autoRefresh();
        StandIn.await("told", () -> later(toast() != null));
        assertEquals(main.getString(R.string.network_disconnect), toast());
        // The seven loaded rows stay after the refused pull.
        assertEquals(7, list.getAdapter().getItemCount());
    }
}
