/*
 * Robolectric tests of MainActivity in the tablet layout, run against a StandIn server that is
 * started in setUp with a stored login and stopped in tearDown. Each test opens the screen through
 * open, which waits for the user info and version requests and then advances the main looper. It
 * then reads views, clicks them and checks the resulting toasts, dialogs, started intents and the
 * request bodies the server recorded. The static helpers login, open, idle, text, toast and row
 * are also imported by TaskFragmentTest, so changing them affects both suites. The row positions
 * NOW and LEAVE depend on the task list the server returns for the logged-in student.
 */
package com.calmevex.student4.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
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
import com.calmevex.student4.ui.course.CourseActivity;
import com.calmevex.student4.ui.homework.ReviewActivity;
import com.calmevex.student4.ui.me.activity.MeActivity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.widget.EvaluateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** The student home on tablets: the header, the study tasks, the recommendations and the ways out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = StudentFragmentTest.TABLET)
public class StudentFragmentTest {

    /**
     * Robolectric qualifier string for a smallest width of 800dp and a 1280 by 800dp landscape
     * screen, which selects the tablet resources. row lays out the window at the same 1280 by 800
     * size.
     */
    static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    /** Lily's task rows by start: yesterday's lessons 1 and 2, lesson 3 now, the phonics lesson in an hour, lesson 4 tomorrow (on leave). */
    static final int NOW = 2, LEAVE = 4;

    /**
     * Started in setUp and stopped in tearDown. Tests read its recorded request bodies and queue
     * one-shot failures on it through failNext.
     */
    private StandInServer server;
    /**
     * Not built in setUp. Each test assigns it through open, or builds it directly when it must
     * start offline.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = StandIn.start();
        // The login must be stored before any MainActivity is built, so the screen starts as this
        // student. The last argument is passed on as the login type.
        login(server, "13800000001", 1001, 3);
        // Camera and microphone are granted before every test, because the class room entries
        // below expect the room intent to start straight after the entry requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void login(StandInServer server, String phone, int id, int type) {
        // Stores the id and type together with the token that the server issues for that phone
        // number.
        StandIn.storeLogin(id, server.tokenFor(phone), type);
    }

    /** The main screen as the splash or login opens it, once its first loads are in. */
    static MainActivity open(StandInServer server) {
        // The network is switched on first, because a screen built offline shows its error views
        // and sends no load (see lostConnection).
        StandIn.setNetwork(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen counts as open only when both the user info and the app version requests have
        // reached the server.
        StandIn.await("user info", () -> !server.received("api/user/info").isEmpty() && !server.received("api/app/version").isEmpty());
        // Advances the looper clock by 1.1 seconds so that delayed work posted by the first loads
        // runs before views are read.
        idle(1100);
        return main;
    }

    static void idle(int ms) {
        // Runs queued main-looper tasks, including delayed ones due within ms, by moving the
        // shadow clock instead of sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static View view(MainActivity main, int id) {
        return main.findViewById(id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (the app's toasts have their own layout), or null. */
    static String toast() {
        // The shadow keeps the latest toast until ShadowToast.reset. A caller that needs this
        // round's answer resets first, as leaveIsCancelled does.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.tvToast);
    }

    /** The row of a list at a position, laid out. */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout. The explicit measure and layout of the root
        // bind the row, so findViewHolderForAdapterPosition finds a holder for it.
        list.scrollToPosition(position);
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads rows of the study task list by the positions NOW and LEAVE.
     */
    private View task(int position) {
        return row((RecyclerView) view(main, R.id.stuStudyTask), position);
    }

    @Test
    public void homeShowsUserTasksRecommendationsAndWaysOut() {
        main = open(server);
        // The header comes from the refreshed user info (the stored login holds only the id).
        View screen = main.getWindow().getDecorView();
        // The header fills only after the user info answer arrives, so the test waits on the name.
        // The trophy and coin values come from the same answer.
        StandIn.await("header", () -> "Lily".equals(text(screen, R.id.tvName)));
        assertEquals("12", text(screen, R.id.tvTrophy));
        assertEquals("30", text(screen, R.id.tvCoin));

        RecyclerView tasks = (RecyclerView) view(main, R.id.stuStudyTask);
        // Positions NOW and LEAVE exist only once all six rows are in.
        StandIn.await("tasks", () -> tasks.getAdapter().getItemCount() == 6);
        assertEquals(main.getString(R.string.task_classing), text(task(NOW), R.id.task_course_timer));
        // The duty icon shows on the lesson that has a leave.
        assertEquals(View.VISIBLE, task(LEAVE).findViewById(R.id.task_course_duty).getVisibility());

        // The recommendations: lesson 2's review to do first, then the server's static item.
        RecyclerView recommend = (RecyclerView) view(main, R.id.stuRecommendClass);
        StandIn.await("recommendations", () -> recommend.getAdapter().getItemCount() == 2);
        assertEquals("Story Time", text(row(recommend, 1), R.id.recommend_item_course_name));
        // Row 0 is the review: clicking it starts ReviewActivity with the class room id of that
        // lesson, 5002.
        row(recommend, 0).findViewById(R.id.recommend_item).performClick();
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(5002, review.getIntExtra("class_room_id", 0));

        // Lesson 3 is open: entering it checks the entry, looks up the room and opens the class room.
        idle(1100);
        // The idle before this click lets timed row state settle. The playback control of the
        // current lesson acts as its class entry.
        task(NOW).findViewById(R.id.include_class_playBack).performClick();
        // nextScreen is used because the entry first sends checkEnter and then room, and only
        // afterwards starts the class room.
        Intent room = StandIn.nextScreen(main);
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(5003, room.getIntExtra("class_room_id", 0));
        // Lesson 3 enters with type 0; the phonics lesson in TaskFragmentTest enters with 4.
        assertEquals(0, room.getIntExtra("class_room_type", -1));
        // checkEnter sends the schedule id with a version of 140, while room sends the same id as
        // a string under classSchId.
        assertEquals("[{\"id\":5003,\"version\":140}]", server.received("api/class/checkEnter").toString());
        assertEquals("[{\"classSchId\":\"5003\"}]", server.received("api/class/room").toString());

        // The first start shows the guide, in four steps.
        View guide = view(main, R.id.flGuide);
        // The guide shows because the preferences do not yet hold the guide-shown flag on this
        // first start.
        assertEquals(View.VISIBLE, guide.getVisibility());
        // Four next clicks pass every step. The last click hides the guide and stores the flag.
        for (int i = 0; i < 4; i++) {
            view(main, R.id.ivNext).performClick();
        }
        assertEquals(View.GONE, guide.getVisibility());
        assertTrue(AppPrefs.getInstance().isGuideShown());

        // Each check takes the next started intent off the shadow's queue, so the settings click
        // and the course click are verified in order.
        view(main, R.id.rlSetting).performClick();
        assertEquals(MeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        view(main, R.id.ivCourse).performClick();
        assertEquals(CourseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks the refresh icon and waits for both answers (tasks and recommendations). */
    private void refresh() {
        // The refresh click shows a loading dialog, which closes once both tasks and
        // recommendations have answered.
        view(main, R.id.ivRefresh).performClick();
        // The dialog is taken right after the click, while it is still the latest one and still
        // showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        StandIn.await("reload", () -> !loading.isShowing());
    }

    private int shown(int id) {
        return view(main, id).getVisibility();
    }

    /** The leave dialog from the duty icon and from the entry: cancelling the leave, its refusals, then entering. */
    @Test
    public void leaveIsCancelled() {
        main = open(server);
        StandIn.await("tasks", () -> ((RecyclerView) view(main, R.id.stuStudyTask)).getAdapter().getItemCount() == 6);
        // Each pair is the code leave/cancel returns and the toast it must produce. 3030 counts as
        // a success. 0 queues no failure, so the last round cancels the leave on the server.
        int[][] cases = {{3031, R.string.main_class_has_been_started}, {3000, R.string.main_class_cancel_fail},
                {3030, R.string.main_class_cancel_success}, {0, R.string.main_class_cancel_success}};
        for (int[] c : cases) {
            if (c[0] != 0) {
                // failNext affects only the next call of that path, so each round queues its own
                // refusal.
                server.failNext("api/leave/cancel", c[0], "refused");
            }
            task(LEAVE).findViewById(R.id.task_course_duty).performClick();
            Dialog leave = ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.main_cancel_ask_for_leave), text(leave.getWindow().getDecorView(), R.id.tvDialogMessage));
            // Clears the previous round's toast so the wait below only sees this round's answer.
            ShadowToast.reset();
            leave.findViewById(R.id.tvDialogConfirm).performClick();
            StandIn.await("answer", () -> toast() != null);
            assertEquals(main.getString(c[1]), toast());
            // Cancelled (3030: cancelled already): the leave mark goes.
            assertEquals(c[1] == R.string.main_class_cancel_success ? View.GONE : View.VISIBLE,
                    task(LEAVE).findViewById(R.id.task_course_duty).getVisibility());
            // Reloads from the server between rounds. After the 3030 round the mark was hidden on
            // screen, but the server still has the leave, so the reload brings the mark back for
            // the next round.
            refresh();
        }
        // get(3) is the fourth request, the successful one. It carries the schedule id of the
        // lesson on leave.
        assertEquals("{\"classSchId\":5004}", server.received("api/leave/cancel").get(3).toString());
        // The server has the leave cancelled: the reloaded list shows no mark.
        assertEquals(View.GONE, task(LEAVE).findViewById(R.id.task_course_duty).getVisibility());
    }

    /** Yesterday's lesson: the teacher's evaluation through the teacher's info; an unknown teacher is told. */
    @Test
    public void evaluatesTheTeacher() {
        main = open(server);
        StandIn.await("tasks", () -> ((RecyclerView) view(main, R.id.stuStudyTask)).getAdapter().getItemCount() == 6);
        // The first teacher lookup fails with 3026. The screen both posts an error log and toasts
        // that there is no teacher, so the test waits on the log request.
        server.failNext("api/class/teacher", 3026, "no teacher");
        task(1).findViewById(R.id.include_feedBack).performClick();
        StandIn.await("report", () -> !server.received("api/log/error").isEmpty());
        assertEquals(main.getString(R.string.main_class_tch_not_exist), toast());

        // The second lookup succeeds and opens EvaluateDialog titled with the teacher's name.
        task(1).findViewById(R.id.include_feedBack).performClick();
        StandIn.await("teacher", () -> ShadowDialog.getLatestDialog() instanceof EvaluateDialog);
        Dialog evaluate = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.class_room_evaluate, "Ms. Green"), text(evaluate.getWindow().getDecorView(), R.id.tvTitle));
        evaluate.findViewById(R.id.tvConfirm).performClick();
        // Confirming without changing anything sends grade 3 and hides the feedback control of the
        // row.
        StandIn.await("evaluated", () -> task(1).findViewById(R.id.include_feedBack).getVisibility() == View.GONE);
        assertEquals("{\"classSchId\":5002,\"evaluateGrade\":3}", server.received("api/class/evaluate").get(0).toString());
    }

    /** Failed loads: unknown codes show the error views with the code, the known ones their own empty texts. */
    @Test
    public void failedLoads() {
        // Both first loads fail with 5000, a code with no special handling, so each part shows its
        // error view and the code is shown in its note.
        server.failNext("api/task/list", 5000, "busy");
        server.failNext("api/recommend/list", 5000, "busy");
        main = open(server);
        // The loading dialog closing marks that both answers are in.
        StandIn.await("answers", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, shown(R.id.taskNetError));
        assertEquals(main.getString(R.string.network_connect_error, 5000), text(view(main, R.id.taskNetError), R.id.taskNetErrorNote));
        assertEquals(View.VISIBLE, shown(R.id.stuRecommendSE));
        assertEquals(main.getString(R.string.recommend_connect_error, 5000), text(view(main, R.id.stuRecommendSE), R.id.stuRecommendSENote));

        // Each triple is a task list code and the two empty texts it selects. Recommendations fail
        // with 3034 every round, which shows their empty view and hides their error view.
        int[][] cases = {{3035, R.string.task_class_empty, R.string.task_continue_by_buying},
                {3025, R.string.task_waiting_class, R.string.task_phone}, {3001, R.string.task_no_class, R.string.task_phone}};
        for (int[] c : cases) {
            server.failNext("api/task/list", c[0], "none");
            server.failNext("api/recommend/list", 3034, "none");
            refresh();
            assertEquals(View.VISIBLE, shown(R.id.task_empty));
            // While the empty view shows, the task list itself is hidden.
            assertEquals(View.GONE, shown(R.id.stuStudyTask));
            assertEquals(main.getString(c[1]), text(view(main, R.id.task_empty), R.id.task_tv1_place_holder));
            assertEquals(main.getString(c[2]), text(view(main, R.id.task_empty), R.id.task_tv2_place_holder));
            assertEquals(View.VISIBLE, shown(R.id.stuRecommendEmpty));
            assertEquals(View.GONE, shown(R.id.stuRecommendSE));
        }
        // After a load, an unknown code only tells and keeps what shows.
        refresh();
        // The refresh before this line restores a loaded list. This 5001 failure then only toasts,
        // and the list stays shown with the exception view hidden.
        server.failNext("api/task/list", 5001, "busy");
        refresh();
        assertEquals(main.getString(R.string.network_connect_error, 5001), toast());
        assertEquals(View.VISIBLE, shown(R.id.stuStudyTask));
        assertEquals(View.GONE, shown(R.id.taskException));
    }

    /** Offline: the error views with the Wi-Fi settings link at first; once loaded, a refresh only tells. */
    @Test
    public void lostConnection() {
        // The screen is built offline without open, so no task list request is made and both parts
        // show their error views at once.
        StandIn.setNetwork(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, shown(R.id.taskNetError));
        assertEquals(View.VISIBLE, shown(R.id.stuRecommendSE));
        assertEquals(0, server.received("api/task/list").size());
        Spanned retry = (Spanned) ((TextView) view(main, R.id.taskNetErrorNote)).getText();
        // The error note holds a clickable span, and clicking it starts the Wi-Fi settings action.
        retry.getSpans(0, retry.length(), ClickableSpan.class)[0].onClick(view(main, R.id.taskNetErrorNote));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // Back online, refresh loads the list. Going offline again, the refresh click is made
        // directly instead of through refresh, since no loading dialog is awaited; it only toasts
        // and keeps the list shown.
        StandIn.setNetwork(true, main);
        refresh();
        assertEquals(View.VISIBLE, shown(R.id.stuStudyTask));
        StandIn.setNetwork(false, main);
        view(main, R.id.ivRefresh).performClick();
        assertEquals(main.getString(R.string.network_disconnect), toast());
        assertEquals(View.VISIBLE, shown(R.id.stuStudyTask));
    }
}
