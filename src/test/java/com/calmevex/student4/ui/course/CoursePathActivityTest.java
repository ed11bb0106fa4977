/*
 * Robolectric tests of the lesson path screen on the tablet layout, each with a fresh
 * StandInServer, user 1001 logged in, and storage, phone state, camera and microphone permissions
 * granted. Most tests reach the screen as the app does: firstCourse goes through the main screen
 * and course list via CourseActivityTest and captures the intent for the first course, and
 * openPath builds the path from it and waits until the third lesson's detail is in. A lesson view
 * is found on row 0 by its slot after a fresh layout. Failures are queued with failNext before the
 * click that sends the request, and the tests then check toasts, dialogs, visible views, started
 * intents and the request bodies the server recorded. idle moves the main looper on, which the
 * lesson rows need because they update from a one-second countdown.
 */
package com.calmevex.student4.ui.course;

import static com.calmevex.student4.ui.course.CourseActivityTest.awaitToast;
import static com.calmevex.student4.ui.course.CourseActivityTest.later;
import static com.calmevex.student4.ui.course.CourseActivityTest.layout;
import static com.calmevex.student4.ui.course.CourseActivityTest.text;
import static com.calmevex.student4.ui.course.CourseActivityTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;
import com.calmevex.student4.ui.homework.ReviewActivity;
import com.calmevex.student4.ui.video.PlaybackActivity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.widget.ConfirmDialog;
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
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import standin.StandInServer;

/** The lesson path of a course: its lessons, units, and the actions on a lesson. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = CourseActivityTest.TABLET)
public class CoursePathActivityTest {

    /**
     * Slot ids in lesson order; lesson(path, n) reads SLOTS[n - 1], so n runs from 1 to 4.
     */
    private static final int[] SLOTS = {R.id.livLesson1, R.id.livLesson2, R.id.livLesson3, R.id.livLesson4};

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Stores user 1001 before each test; a test may switch to another user later by calling
        // login again.
        login("13800000001", 1001);
        // Granted up front so that actions needing these permissions, such as review after the
        // microphone permission, go ahead without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String phone, int id) {
        StandIn.storeLogin(id, server.tokenFor(phone), 3);
    }

    /** The intent the course list starts for its first course (Academic English, at level 1 unit 1). */
    private Intent firstCourse() {
        // Goes through the main screen and course list, so the path gets the intent the app itself
        // builds.
        CourseActivity courses = CourseActivityTest.openFromMain(server);
        ((RecyclerView) courses.findViewById(R.id.rvList)).getChildAt(0).findViewById(R.id.llRoot).performClick();
        // This intent carries the first course under "course_data".
        return shadowOf(courses).getNextStartedActivity();
    }

    /** The path of the first course, once its lessons show and the waiting lesson's detail is in. */
    private CoursePathActivity openPath() {
        CoursePathActivity path = Robolectric.buildActivity(CoursePathActivity.class, firstCourse()).setup().get();
        StandIn.setNetwork(true, path);
        // Index 2 is the third lesson, the one to study now; wasDetail marks that its detail has
        // been loaded.
        StandIn.await("lesson detail", () -> later(path.pathFragment.lessonListBean != null
                && path.pathFragment.lessonListBean.getData().getLessons().get(2).wasDetail));
        // 1100 ms covers one tick of the one-second countdown, so rows show their times before the
        // test reads them.
        idle(1100);
        return path;
    }

    /** Runs the screen on for a while: the lesson rows take the time from their countdown, once a second. */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The n-th lesson (from 1) on the path's first row. */
    private static LessonItemView lesson(CoursePathActivity path, int n) {
        RecyclerView list = path.findViewById(R.id.rvList);
        // Laid out on every call, so rows rebound after a reload are found.
        layout(list);
        return list.getChildAt(0).findViewById(SLOTS[n - 1]);
    }

    private static boolean shows(CoursePathActivity path, int n) {
        RecyclerView list = path.findViewById(R.id.rvList);
        // The && order checks that the list has items before lesson() calls getChildAt(0), which
        // would be null on an empty list.
        return list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() > 0 && lesson(path, n).getVisibility() == View.VISIBLE;
    }

    private static void click(CoursePathActivity path, int n, int view) {
        lesson(path, n).findViewById(view).performClick();
    }

    private static int image(View parent, int id) {
        // getCreatedFromResId gives the resource id the drawable was made from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void enter(CoursePathActivity path) {
        // Lets one countdown tick pass before the click, as every entry in these tests does.
        idle(1100);
        click(path, 3, R.id.tvEnterRoom);
        // requesting turns false once the entry answer has been handled, so toasts and dialogs can
        // be checked right after.
        StandIn.await("enter answer", () -> later(!path.requesting));
    }

    @Test
    public void showsLessonsAndChoosesUnit() {
        CoursePathActivity path = openPath();
        // received(...).toString() lists each recorded request body as JSON; this is the only
        // lessons request, for level 1 unit 1.
        assertEquals("[{\"courseId\":1,\"level\":1,\"unit\":1}]", server.received("api/course/lessons").toString());
        // The detail request is for lesson 3 (5003), the waiting lesson, and only that one.
        assertEquals("[{\"classSchId\":5003}]", server.received("api/class/start").toString());
        // tvUnit is main_class_unit formatted with level 1 and unit 1.
        assertEquals(path.getString(R.string.main_class_unit, 1, 1), text(path.getWindow().getDecorView(), R.id.tvUnit));
        // Lesson 1: attended, review done (two stars); lesson 2: review to do; lesson 3: the one to study now;
        // lesson 4: tomorrow, on leave.
        assertEquals(R.drawable.class_item_icon_star, image(lesson(path, 1), R.id.ivStudy));
        assertEquals(R.drawable.class_item_icon_star, image(lesson(path, 1), R.id.ivReview));
        assertEquals(R.drawable.class_item_icon_review, image(lesson(path, 2), R.id.ivReview));
        assertEquals(View.VISIBLE, lesson(path, 3).findViewById(R.id.tvEnterRoom).getVisibility());
        assertEquals(View.GONE, lesson(path, 4).findViewById(R.id.tvEnterRoom).getVisibility());
        assertEquals("请假", text(lesson(path, 4), R.id.tvAbsent));
        assertTrue(text(lesson(path, 4), R.id.tvDate).contains("明天"));

        path.findViewById(R.id.tvUnit).performClick();
        UnitChooseDialog dialog = path.pathFragment.unitChooseDialog;
        StandIn.await("units", () -> dialog.isShowing());
        RecyclerView levels = dialog.findViewById(R.id.lvUnitLevel);
        RecyclerView units = dialog.findViewById(R.id.rlUnitContent);
        // Both lists in the dialog need a layout before their rows exist.
        layout(levels);
        layout(units);
        assertEquals("Level 2", text(levels.getChildAt(1), R.id.unitLevel));
        assertEquals("My Family", text(units.getChildAt(0), R.id.tvUnit));
        assertEquals(View.VISIBLE, units.getChildAt(0).findViewById(R.id.rlAvatarContainer).getVisibility());
        assertEquals("My School", text(units.getChildAt(1), R.id.tvUnit));
        // Choosing a unit closes the dialog at once, before the lessons reload.
        units.getChildAt(1).findViewById(R.id.rlUnit).performClick();
        assertFalse(dialog.isShowing());
        // The second lessons request is for unit 2, which has two lessons: slot 2 shows and slot 3
        // is gone.
        StandIn.await("unit 2", () -> later(server.received("api/course/lessons").size() == 2 && lesson(path, 2).getVisibility() == View.VISIBLE
                && lesson(path, 3).getVisibility() == View.GONE));
        // get(1) is the body of the second request.
        assertEquals("{\"courseId\":1,\"level\":1,\"unit\":2}", server.received("api/course/lessons").get(1).toString());
        assertEquals(path.getString(R.string.main_class_unit, 1, 2), text(path.getWindow().getDecorView(), R.id.tvUnit));
        assertEquals("5", text(lesson(path, 1), R.id.tvButton));
        // The unit's second lesson is not scheduled yet.
        click(path, 2, R.id.tvButton);
        // The button's click on an unscheduled lesson only toasts.
        assertEquals(path.getString(R.string.main_class_lesson_not_arrange), toast());
    }

    /** A user info that leaves out the class flag (the server may) still shows the path, with no notice as lessons remain. */
    @Test
    public void aUserInfoWithoutTheClassFlagShowsThePath() {
        // Taken before the user info is replaced, so the main screen and course list load with the
        // full stored login.
        Intent course = firstCourse();
        // Gson sets only the four fields in this JSON; every other field of UserInfoBean keeps its
        // default.
        AppPrefs.getInstance().setUserInfo(new Gson().fromJson("{\"id\":1001,\"accessToken\":\"" + server.tokenFor("13800000001")
                + "\",\"type\":3,\"remainederLessonCnt\":20}", UserInfoBean.class));
        // A throw in an answer's handler would reach RxJava's error handler, which ends the app.
        List<Throwable> thrown = new ArrayList<>();
        // Errors go into this list instead of RxJava's default handler, so the test can assert
        // below that none occurred.
        RxJavaPlugins.setErrorHandler(thrown::add);
        try {
            CoursePathActivity path = Robolectric.buildActivity(CoursePathActivity.class, course).setup().get();
            StandIn.await("lessons", () -> later(shows(path, 3)));
            // With remainederLessonCnt at 20, rlNotify stays hidden.
            assertEquals(View.GONE, path.findViewById(R.id.rlNotify).getVisibility());
            assertEquals("[]", thrown.toString());
        } finally {
            // Reset in finally so the handler does not carry into later tests even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
    }

    /** A path opened without a course starts at the student's current lesson; a student with no class is told so. */
    @Test
    public void withoutCourseShowsCurrentLessonOrNoClass() {
        StandIn.setNetwork(true);
        // An intent with no "course_data" extra.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), CoursePathActivity.class);
        CoursePathActivity path = Robolectric.buildActivity(CoursePathActivity.class, plain).setup().get();
        StandIn.await("current lesson", () -> later(shows(path, 3)));
        // Without a course, the path asks for the current lesson, once.
        assertEquals(1, server.received("api/course/current").size());
        assertEquals(path.getString(R.string.main_class_unit, 1, 1), text(path.getWindow().getDecorView(), R.id.tvUnit));
        // courseId 1 comes from the current-lesson answer, since the intent had none.
        assertEquals(1, path.pathFragment.courseId);

        // Switches to user 1002 and builds the same plain intent again; that user gets the
        // no-class screen.
        login("13800000002", 1002);
        CoursePathActivity none = Robolectric.buildActivity(CoursePathActivity.class, plain).setup().get();
        StandIn.await("no class", () -> later(none.findViewById(R.id.rlNone).getVisibility() == View.VISIBLE));
        assertEquals(none.getString(R.string.main_no_class), text(none.getWindow().getDecorView(), R.id.tvText));
    }

    @Test
    public void lessonActions() {
        CoursePathActivity path = openPath();
        click(path, 1, R.id.tvEnterPlayer);
        Intent replay = shadowOf(path).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), replay.getComponent().getClassName());
        // The replay screen receives the whole LessonBean under "class_room_sch", here lesson
        // 5001.
        assertEquals(5001, ((LessonBean) replay.getSerializableExtra("class_room_sch")).getClassSchId());
        // A replay still being made.
        click(path, 2, R.id.tvEnterPlayer);
        assertEquals(path.getString(R.string.class_item_video_creating), toast());

        // Review of lesson 2, after the microphone permission; the review done earns its star.
        idle(1100);
        click(path, 2, R.id.tvEnterReview);
        Intent review = shadowOf(path).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(5002, review.getIntExtra("class_room_id", 0));
        // Delivers RESULT_OK with work_status 2 to the path, as if the review screen had finished;
        // the 2000 ms idle lets the row update.
        shadowOf(path).receiveResult(review, Activity.RESULT_OK, new Intent().putExtra("work_status", 2));
        idle(2000);
        assertEquals(R.drawable.class_item_icon_star, image(lesson(path, 2), R.id.ivReview));

        // Evaluating lesson 1's teacher.
        click(path, 1, R.id.tvEvaluate);
        // The EvaluateDialog shows only after the teacher request is answered, so the test polls
        // for it.
        StandIn.await("teacher", () -> later(ShadowDialog.getLatestDialog() instanceof EvaluateDialog));
        Dialog evaluate = ShadowDialog.getLatestDialog();
        assertEquals(path.getString(R.string.class_room_evaluate, "Ms. Green"), text(evaluate.getWindow().getDecorView(), R.id.tvTitle));
        // Confirming without choosing sends evaluateGrade 3, as the recorded body shows.
        evaluate.findViewById(R.id.tvConfirm).performClick();
        StandIn.await("evaluated", () -> later(lesson(path, 1).findViewById(R.id.tvEvaluate).getVisibility() == View.GONE));
        assertEquals("{\"classSchId\":5001,\"evaluateGrade\":3}", server.received("api/class/evaluate").get(0).toString());

        // Entering lesson 3's class room: the entry check, the room, then the class room screen.
        idle(1100);
        click(path, 3, R.id.tvEnterRoom);
        Intent room = StandIn.nextScreen(path);
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(5003, room.getIntExtra("class_room_id", 0));
        // class_room_type is read with a default of -1, so 0 means the extra was set.
        assertEquals(0, room.getIntExtra("class_room_type", -1));
        // The entry check sends lesson 5003 and version 140, with one check in total.
        assertEquals("[{\"id\":5003,\"version\":140}]", server.received("api/class/checkEnter").toString());
        assertEquals(1, server.received("api/class/room").size());
    }

    /** The entry check's refusals: a changed lesson reloads the path, a taken seat asks first, others tell. */
    @Test
    public void enterRefusals() {
        CoursePathActivity path = openPath();
        // Each of these codes gives the same adjust toast with its code and reloads the lessons
        // once; loads is counted per code so the +1 is exact.
        for (int code : new int[]{3002, 3008, 3009, 3010, 3017, 3018}) {
            int loads = server.received("api/course/lessons").size();
            server.failNext("api/class/checkEnter", code, "refused");
            enter(path);
            assertEquals(path.getString(R.string.main_class_course_adjust, code), toast());
            StandIn.await("reload", () -> later(server.received("api/course/lessons").size() == loads + 1));
            // The reload's loading dialog must be closed again afterwards.
            assertFalse(path.loadingDialog.isShowing());
        }
        server.failNext("api/class/checkEnter", 3028, "in the room already");
        enter(path);
        // The lesson list may reload behind the question, so its loading dialog can come after it.
        ConfirmDialog inRoom = (ConfirmDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ConfirmDialog).reduce((a, b) -> b).get();
        assertEquals(path.getString(R.string.class_room_error_user_has_in), text(inRoom.getWindow().getDecorView(), R.id.tvDialogMessage));
        int loads = server.received("api/course/lessons").size();
        // Confirming sends one more lessons request.
        inRoom.findViewById(R.id.tvDialogConfirm).performClick();
        StandIn.await("reload", () -> later(server.received("api/course/lessons").size() == loads + 1));

        server.failNext("api/class/checkEnter", 3032, "started");
        enter(path);
        assertEquals(path.getString(R.string.main_class_has_been_started), toast());
        server.failNext("api/class/checkEnter", 3000, "Please log in again");
        // Code 3000 has no text of its own, so the toast shows the server's message.
        enter(path);
        assertEquals("Please log in again", toast());
        // No screen was started during any of these refusals.
        assertNull(shadowOf(path).getNextStartedActivity());
    }

    /** On leave (3029): the student may cancel the leave, and then enters. */
    @Test
    public void leaveIsCancelledBeforeEntering() {
        CoursePathActivity path = openPath();
        // Each pair is the leave-cancel failure code and the toast it should give.
        int[][] cases = {{3031, R.string.main_class_has_been_started}, {3000, R.string.main_class_cancel_fail}};
        for (int[] c : cases) {
            // Both failures are queued first: the entry check answers 3029, then the leave cancel
            // fails with c[0].
            server.failNext("api/class/checkEnter", 3029, "on leave");
            server.failNext("api/leave/cancel", c[0], "refused");
            enter(path);
            ConfirmDialog leave = path.pathFragment.leaveDialog;
            assertEquals(path.getString(R.string.main_cancel_ask_for_leave), text(leave.getWindow().getDecorView(), R.id.tvDialogMessage));
            leave.findViewById(R.id.tvDialogConfirm).performClick();
            awaitToast(path.getString(c[1]));
            // After a failed cancel the dialog is closed.
            assertFalse(leave.isShowing());
        }
        // This third time no cancel failure is queued, so the cancel succeeds and the class room
        // opens.
        server.failNext("api/class/checkEnter", 3029, "on leave");
        enter(path);
        idle(1100);
        path.pathFragment.leaveDialog.findViewById(R.id.tvDialogConfirm).performClick();
        Intent room = StandIn.nextScreen(path);
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(path.getString(R.string.main_class_cancel_success), toast());
        // get(2) is the third cancel request, after the two failures above.
        assertEquals("{\"classSchId\":5003}", server.received("api/leave/cancel").get(2).toString());
    }

    /** Failures of the lesson list, a lesson's detail, its teacher and the units. */
    @Test
    public void loadFailures() {
        Intent course = firstCourse();
        // The first path opened gets 3001 and shows the empty text.
        server.failNext("api/course/lessons", 3001, "none");
        CoursePathActivity none = Robolectric.buildActivity(CoursePathActivity.class, course).setup().get();
        StandIn.await("empty", () -> later(none.findViewById(R.id.rlNone).getVisibility() == View.VISIBLE));
        assertEquals(none.getString(R.string.main_class_empty), text(none.getWindow().getDecorView(), R.id.tvText));

        // The second path's first load fails with 3000, and the retry below succeeds.
        server.failNext("api/course/lessons", 3000, "Please log in again");
        CoursePathActivity path = Robolectric.buildActivity(CoursePathActivity.class, course).setup().get();
        StandIn.setNetwork(true, path);
        View root = path.getWindow().getDecorView();
        StandIn.await("error", () -> later(path.findViewById(R.id.llNetError).getVisibility() == View.VISIBLE));
        assertEquals(path.getString(R.string.network_connect_error, 3000), text(root, R.id.tvNetError));
        path.findViewById(R.id.tvRetry).performClick();
        // shows(path, 4) waits until all four slots are visible.
        StandIn.await("lessons", () -> later(shows(path, 4)));

        // Clicking lesson 4's button requests its detail; failing it gives the detail-failed
        // toast.
        server.failNext("api/class/start", 3010, "No such lesson");
        click(path, 4, R.id.tvButton);
        awaitToast(path.getString(R.string.class_item_detail_failed));
        // 3026 has its own toast, while any other teacher failure such as 3000 shows
        // network_error.
        int[][] teacher = {{3026, R.string.main_class_tch_not_exist}, {3000, R.string.network_error}};
        for (int[] c : teacher) {
            server.failNext("api/class/teacher", c[0], "no teacher");
            click(path, 1, R.id.tvEvaluate);
            awaitToast(path.getString(c[1]));
        }

        // Units: other codes only tell; 3021 opens the chooser empty. A unit without lessons (3003) empties the path.
        server.failNext("api/course/levels", 3000, "Please log in again");
        path.findViewById(R.id.tvUnit).performClick();
        awaitToast(path.getString(R.string.main_class_level_error, 3000));
        UnitChooseDialog dialog = path.pathFragment.unitChooseDialog;
        // After the level failure, the chooser stays closed.
        assertFalse(dialog.isShowing());
        server.failNext("api/course/levels", 3021, "No such course");
        path.findViewById(R.id.tvUnit).performClick();
        StandIn.await("no unit", () -> later(dialog.isShowing()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.rlUnitMajorNoUnit).getVisibility());
        dialog.findViewById(R.id.ivUnitWindowDismiss).performClick();
        // The third open has no failure queued, so the levels load and the no-unit view is hidden.
        path.findViewById(R.id.tvUnit).performClick();
        StandIn.await("units", () -> later(dialog.isShowing() && dialog.findViewById(R.id.rlUnitMajorNoUnit).getVisibility() == View.GONE));
        RecyclerView levels = dialog.findViewById(R.id.lvUnitLevel);
        layout(levels);
        // Chooses level 2, whose first unit is Animals.
        levels.getChildAt(1).findViewById(R.id.unitLevel).performClick();
        RecyclerView units = dialog.findViewById(R.id.rlUnitContent);
        layout(units);
        assertEquals("Animals", text(units.getChildAt(0), R.id.tvUnit));
        units.getChildAt(0).findViewById(R.id.rlUnit).performClick();
        StandIn.await("empty unit", () -> later(path.findViewById(R.id.rlNone).getVisibility() == View.VISIBLE));
        assertEquals(path.getString(R.string.main_class_empty), text(root, R.id.tvText));
        // The fourth lessons request: the empty path, the failed load, the retry, then this unit
        // (level 2, unit 1).
        assertEquals("{\"courseId\":1,\"level\":2,\"unit\":1}", server.received("api/course/lessons").get(3).toString());
    }

    /** Offline: the path offers the Wi-Fi settings and a retry; entering and reviewing only tell. */
    @Test
    public void offline() {
        Intent course = firstCourse();
        // Turned off after firstCourse, so the course list had already loaded.
        StandIn.setNetwork(false);
        CoursePathActivity path = Robolectric.buildActivity(CoursePathActivity.class, course).setup().get();
        TextView note = path.findViewById(R.id.tvNetError);
        assertEquals(View.VISIBLE, path.findViewById(R.id.llNetError).getVisibility());
        ClickableSpan[] link = ((Spanned) note.getText()).getSpans(0, note.length(), ClickableSpan.class);
        link[0].onClick(note);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(path).getNextStartedActivity().getAction());
        assertTrue(server.received("api/course/lessons").isEmpty());

        StandIn.setNetwork(true, path);
        path.findViewById(R.id.tvRetry).performClick();
        // The same condition openPath waits for, here after the retry.
        StandIn.await("lessons and the waiting lesson's detail", () -> later(shows(path, 3)
                && path.pathFragment.lessonListBean.getData().getLessons().get(2).wasDetail));
        idle(1100);
        // Goes offline again on the loaded screen, so the actions below are checked without a
        // network.
        StandIn.setNetwork(false, path);
        click(path, 3, R.id.tvEnterRoom);
        assertEquals(path.getString(R.string.network_error), toast());
        idle(1100);
        // Cleared so the check below cannot pass on the toast from entering.
        ShadowToast.reset();
        click(path, 2, R.id.tvEnterReview);
        assertEquals(path.getString(R.string.network_error), toast());
        // Offline, entering never reached the entry check.
        assertTrue(server.received("api/class/checkEnter").isEmpty());
        assertNull(shadowOf(path).getNextStartedActivity());
    }
}
