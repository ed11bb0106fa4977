/*
 * Drives ReviewActivity against a StandInServer for lessons 5001, 5002, 5003 and 5999. setUp
 * stores user 1001 directly in AppPrefs. open builds the screen from a LessonBean and lays out its
 * box list. openReadBox taps a box and reads the checkIsDoing body the server received. The static
 * helpers are shared with ReviewDetailActivityTest, which needs a review screen and a page intent
 * to start from. Tests cover the rank and top ten, locked and open boxes, the dialog for a box
 * busy on another device, the toast and report for refused checks, and an unknown lesson.
 */
package com.calmevex.student4.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.widget.ConfirmDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

/** The review screen (rank, top ten, puzzle boxes) and opening a box into its page. */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    /**
     * The static helpers take the server as an argument, because they are also called from another
     * test class.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // User 1001 of type 3 with a token the server issued for this phone, parsed by Gson from
        // JSON so that only these fields are set.
        AppPrefs.getInstance().setUserInfo(new Gson().fromJson("{\"id\":1001,\"sex\":2,\"accessToken\":\""
                + server.tokenFor("13800000001") + "\",\"type\":3}", UserInfoBean.class));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The review screen of a lesson as the lesson's review action opens it, online, with its boxes shown. */
    static ReviewActivity open(int classSchId, boolean withBoxes) {
        // classSchId, unit and lesson come from the JSON and level is set on the field, which
        // gives the Level 1 Unit 1 Lesson 2 heading the read page shows.
        LessonBean lesson = new Gson().fromJson("{\"classSchId\":" + classSchId + ",\"unit\":1,\"lesson\":2}", LessonBean.class);
        lesson.level = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class)
                .putExtra("class_room_id", classSchId).putExtra("class_room_sch", lesson);
        ReviewActivity activity = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        StandIn.online(activity);
        RecyclerView boxes = activity.findViewById(R.id.rlQuestion);
        // A caller expecting no boxes passes withBoxes false and skips the wait. Otherwise the
        // list must reach two items: the choose box at 0 and the read box at 1.
        StandIn.await("the boxes", () -> !withBoxes || boxes.getAdapter().getItemCount() == 2);
        // measure(0, 0) is UNSPECIFIED on both sides, and the layout to 1080 by 600 then attaches
        // the box views so getChildAt can find them.
        boxes.measure(0, 0);
        boxes.layout(0, 0, 1080, 600);
        return activity;
    }

    static View box(ReviewActivity activity, int index) {
        // Reads an attached child, so it works only after open has laid the list out.
        return ((RecyclerView) activity.findViewById(R.id.rlQuestion)).getChildAt(index);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String toast() {
        // Returns null instead of throwing when no toast has been shown, so it can be polled
        // inside an await.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), R.id.tvToast);
    }

    /** Taps the read box of lesson 5002 and returns the page screen's intent, after checkIsDoing. */
    static Intent openReadBox(StandInServer server, ReviewActivity activity) {
        // The page screen starts only after the check, so once nextScreen returns its intent, the
        // checkIsDoing body can already be read.
        box(activity, 1).performClick();
        Intent next = StandIn.nextScreen(activity);
        JsonObject check = server.received("api/review/checkIsDoing").get(0);
        assertEquals(5002, check.get("classSchId").getAsInt());
        // The read box at index 1 is sent as puzzleBoxDetailId 2.
        assertEquals(2, check.get("puzzleBoxDetailId").getAsInt());
        return next;
    }

    @Test
    public void showsRankTopTenAndDoneBoxes() {
        ReviewActivity activity = open(5001, true);
        RecyclerView top = activity.findViewById(R.id.rlMedalRank);
        // Lesson 5001's top ten list holds four people.
        StandIn.await("the top ten", () -> top.getAdapter().getItemCount() == 4);
        // Lily is third of four: 92 points like Amy, but slower.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.review_rank_first).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.review_rank).getVisibility());
        // Score and time are read from the decor view, because they sit in the screen's own layout
        // and not in a list row. The time shows as minutes and seconds.
        assertEquals("92分", text(activity.getWindow().getDecorView(), R.id.tv_review_score));
        assertEquals("5分10秒", text(activity.getWindow().getDecorView(), R.id.tv_review_time));
        // open laid out only the box list, so the rank list needs its own layout before its rows
        // exist. Child 3 is the fourth row and shows the number 4.
        top.measure(0, 0);
        top.layout(0, 0, 1080, 400);
        assertEquals("Tom", text(top.getChildAt(0), R.id.tv_rank_user_name));
        assertEquals("4", text(top.getChildAt(3), R.id.tv_rank_number));
        // The work is done: both boxes show the done layer with the score and time.
        assertEquals(View.VISIBLE, box(activity, 0).findViewById(R.id.rlUnlock).getVisibility());
        assertEquals("92分", text(box(activity, 1), R.id.tv_question_score));
        // The screen's result carries work_status 2 for done work, and -1 would mean the extra is
        // absent.
        assertEquals(2, ((Intent) shadowOf(activity).getResultIntent()).getIntExtra("work_status", -1));
    }

    @Test
    public void lockedBoxRefusesAndOpenBoxShowsNoDoneLayer() {
        // Lesson 5003's boxes are locked, so a tap only shows a toast and sends no checkIsDoing,
        // and its rank stays empty.
        ReviewActivity locked = open(5003, true);
        assertEquals(View.VISIBLE, box(locked, 0).findViewById(R.id.ivLock).getVisibility());
        box(locked, 0).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.review_rank_locked), toast());
        assertTrue(server.received("api/review/checkIsDoing").isEmpty());
        StandIn.await("the empty rank", () -> locked.findViewById(R.id.tvNoPersonNote).getVisibility() == View.VISIBLE);

        ReviewActivity open = open(5002, true);
        // Lesson 5002's read box is open but not done, so its picture shows and the done layer
        // stays GONE.
        assertEquals(View.VISIBLE, box(open, 1).findViewById(R.id.iv_question_center_picture).getVisibility());
        assertEquals(View.GONE, box(open, 1).findViewById(R.id.rlUnlock).getVisibility());
    }

    @Test
    public void openingABoxShowsItsPage() throws Exception {
        ReviewActivity activity = open(5002, true);
        Intent next = openReadBox(server, activity);
        assertEquals(ReviewDetailActivity.class.getName(), next.getComponent().getClassName());
        // The page address is the server's base URL plus the read path and the lesson's
        // classSchId. The choose box builds its address the same way with h5/review/choose.
        String url = server.baseUrl() + "h5/review/read?classSchId=5002";
        assertEquals(url, next.getStringExtra("reviewPageUrl"));

        ReviewDetailActivity detail = Robolectric.buildActivity(ReviewDetailActivity.class, next).setup().get();
        assertEquals(url, shadowOf(detail.webView).getLastLoadedUrl());
        // Fetching the address over OkHttp checks what the server serves there: the lesson
        // heading, its title and the bridge call the page script makes.
        try (Response page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String html = page.body().string();
            assertTrue(html, html.contains("Level 1 Unit 1 Lesson 2") && html.contains("My Family")
                    && html.contains("JsToAndroid.prompt"));
        }
    }

    @Test
    public void boxOpenOnAnotherDeviceAsksToContinueHere() {
        ReviewActivity activity = open(5002, true);
        // Code 3012 does not block the box: a ConfirmDialog asks, and confirming starts the page
        // screen anyway.
        server.failNext("api/review/checkIsDoing", 3012, "Doing on another device");
        box(activity, 1).performClick();
        StandIn.await("the dialog", () -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
        assertEquals(ReviewDetailActivity.class.getName(), StandIn.nextScreen(activity).getComponent().getClassName());

        // Later the other box is busy too: the same dialog now continues that box.
        ReflectionHelpers.setField(activity, "lastClickTime", 0L);
        server.failNext("api/review/checkIsDoing", 3012, "Doing on another device");
        box(activity, 0).performClick();
        StandIn.await("the dialog again", () -> ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
        // The same kind of dialog now opens the choose box's page, so confirming follows the box
        // that was tapped last.
        assertEquals(server.baseUrl() + "h5/review/choose?classSchId=5002", StandIn.nextScreen(activity).getStringExtra("reviewPageUrl"));
    }

    @Test
    public void refusedChecksToastAndReport() {
        // The arrays run in parallel, one case per index: the check's error code, the errorCode
        // expected in api/log/error (0 for none checked), and the toast text. 3023 reports 60002
        // and 3024 reports 60003 with the same toast, while 202 shows the quick-click toast.
        int[] codes = {3023, 3024, 202};
        int[] reported = {60002, 60003, 0};
        int[] message = {R.string.review_no_homework, R.string.review_no_homework, R.string.homework_click_quick};
        for (int i = 0; i < codes.length; i++) {
            ReviewActivity activity = open(5002, true);
            server.failNext("api/review/checkIsDoing", codes[i], "refused");
            // Counted before the tap, so the wait ends only on a report from this case, and the
            // last report sent is the one checked.
            int errors = server.received("api/log/error").size();
            box(activity, 1).performClick();
            String expected = RuntimeEnvironment.getApplication().getString(message[i]);
            StandIn.await("the toast for " + codes[i], () -> expected.equals(toast()));
            if (reported[i] != 0) {
                StandIn.await("the report", () -> server.received("api/log/error").size() > errors);
                List<JsonObject> sent = server.received("api/log/error");
                assertEquals(reported[i], sent.get(sent.size() - 1).get("errorCode").getAsInt());
            }
            // A refused check never opens the page screen.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Cleared because cases 0 and 1 share their toast text, so otherwise the next wait
            // could match this case's toast.
            ShadowToast.reset();
        }
    }

    @Test
    public void missingReviewToastsAndReports() {
        // The server has no lesson 5999, so no boxes are awaited. The screen reports errorCode
        // 60001, shows the server's message as a toast and leaves the box list empty.
        ReviewActivity activity = open(5999, false);
        StandIn.await("the report", () -> !server.received("api/log/error").isEmpty());
        assertEquals(60001, server.received("api/log/error").get(0).get("errorCode").getAsInt());
        assertEquals("No such lesson: 5999", toast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rlQuestion)).getAdapter().getItemCount());
    }
}
