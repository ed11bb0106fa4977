/*
 * Drives HomeworkActivity under Robolectric against a StandInServer that records each request body
 * by its path. setUp starts the server and stores a login before each test, and tearDown stops it.
 * open builds the screen from its intent and waits for the homework to load. page lays out the
 * pager and finds a question by its stem text. choose ties a tap to the server's heartbeat count,
 * so a test moves on only after the answer went out. Tests check the result dialog and the
 * submitted body, which refused heartbeat codes close the screen, and that confirming back cancels
 * the homework.
 */
package com.calmevex.student4.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.widget.ResultDialog;
import com.google.gson.JsonObject;
import com.tt.SkEgnManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.StandInServer;

/**
 * The old homework screen, started by its intent (class_id, class_room_id): lesson 5001's homework of two picture
 * choices and one sentence to read. The speech engine's licence is refused, so a read sentence hands in no score.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test reads only the requests sent during
     * its own run.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Stores user 1001 of type 3 with a token the server issued for this phone, so the
        // screen's requests go out as that user.
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
        // The engine keeps the application of its first use.
        ReflectionHelpers.setStaticField(SkEgnManager.class, "mSkEgnManager", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the screen with class 501 and classroom 5001 through setup, then waits until the
     * loading view is GONE, which marks the homework as loaded.
     */
    private static HomeworkActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeworkActivity.class)
                .putExtra("class_id", 501).putExtra("class_room_id", 5001);
        HomeworkActivity homework = Robolectric.buildActivity(HomeworkActivity.class, intent).setup().get();
        StandIn.await("the homework", () -> homework.findViewById(R.id.llLoading).getVisibility() == View.GONE);
        return homework;
    }

    /** The question page showing this stem, laid out. */
    private static ViewGroup page(HomeworkActivity homework, String stem) {
        // Measuring and laying out the pager at an exact 1080 by 1920 attaches its current pages
        // as children before they are searched.
        ViewGroup pager = homework.findViewById(R.id.hw_viewPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A page without tvText is looked up by hw_tvStem instead, so both kinds of page can
            // be matched by their stem.
            TextView text = pager.getChildAt(i).findViewById(R.id.tvText);
            text = text != null ? text : pager.getChildAt(i).findViewById(R.id.hw_tvStem);
            if (stem.equals(text.getText().toString())) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        // Reached only when no attached page shows that stem.
        throw new AssertionError("no page " + stem);
    }

    /** Picks an option of a choice page and taps next: the answer is handed in (with a heartbeat). */
    private void choose(HomeworkActivity homework, String stem, int option) {
        ViewGroup page = page(homework, stem);
        RecyclerView options = page.findViewById(R.id.rvList);
        // option is a child index of the laid-out list, so 0 is the first visible option.
        options.getChildAt(option).performClick();
        // The count is read before the tap, so the wait below ends only on a heartbeat sent by
        // this tap and not on an earlier one.
        int beats = server.received("api/homework/heartbeat").size();
        page.findViewById(R.id.ivNextBottom).performClick();
        StandIn.await("the heartbeat", () -> server.received("api/homework/heartbeat").size() > beats);
    }

    /**
     * Throws when no toast has been shown yet, so a caller that may run before any toast checks
     * getLatestToast for null first.
     */
    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    @Test
    public void answersAreMarkedAndTheResultShown() {
        HomeworkActivity homework = open();
        choose(homework, "Which one is a cat?", 0);
        // Answered: the second tap moves on.
        page(homework, "Which one is a cat?").findViewById(R.id.ivNextBottom).performClick();
        // The same two taps for the second choice question, and the second tap leads on to the
        // read page.
        choose(homework, "What colour is the apple?", 0);
        page(homework, "What colour is the apple?").findViewById(R.id.ivNextBottom).performClick();
        // No licence exists (no app key): no engine, and the sentence is handed in unscored.
        StandIn.await("the refusal", () -> ShadowLog.getLogsForTag("17kouyu").stream().anyMatch(l -> l.msg.equals("appkey is required!")));
        // The engine handle stays 0 after the refusal, and the hw_tvNext tap then hands the
        // sentence in unscored.
        assertEquals(0, SkEgnManager.engine);
        page(homework, "Good morning").findViewById(R.id.hw_tvNext).performClick();

        StandIn.await("the result", () -> ShadowDialog.getLatestDialog() instanceof ResultDialog);
        Dialog result = ShadowDialog.getLatestDialog();
        // One right answer out of three questions shows as the score 33.
        assertEquals("33", ((TextView) result.findViewById(R.id.hw_result_score)).getText().toString());
        assertEquals("答对 1 题", ((TextView) result.findViewById(R.id.hw_result_right)).getText().toString());
        assertEquals("答错 2 题", ((TextView) result.findViewById(R.id.hw_result_wrong)).getText().toString());
        List<JsonObject> submitted = server.received("api/homework/submit");
        // Both choice answers were option 0 of the list, yet they are sent as checkIndexs [1], so
        // the indexes handed in count from 1. The read question of type 2 has no checkIndexs, and
        // every score is 0, even for the answer counted as right.
        assertEquals("{\"id\":801,\"questions\":[{\"type\":0,\"id\":8011,\"index\":1,\"checkIndexs\":[1],\"score\":0},"
                + "{\"type\":0,\"id\":8012,\"index\":2,\"checkIndexs\":[1],\"score\":0},{\"type\":2,\"id\":8013,\"index\":3,\"score\":0}]}",
                submitted.get(0).toString());

        result.findViewById(R.id.hw_result_finish).performClick();
        assertTrue(homework.isFinishing());
    }

    @Test
    public void aRefusedHeartbeatClosesTheScreenOnlyForTheHomeworksOwnCodes() {
        // Each row holds the heartbeat error code, the message the server sends with it, and
        // whether the screen should end up finishing. Only 3011 and 3012 close the screen, while
        // 3000 only shows its toast.
        String[][] cases = {{"3011", "作业状态异常，请重新进入", "true"}, {"3012", "你的账号已在其他设备上做作业", "true"},
                {"3000", "Please log in again", "false"}};
        for (String[] c : cases) {
            // A new screen for each case, because an earlier case may already have finished its
            // screen.
            HomeworkActivity homework = open();
            // Queues the failure for the heartbeat that the choose below sends.
            server.failNext("api/homework/heartbeat", Integer.parseInt(c[0]), c[1]);
            choose(homework, "Which one is a cat?", 0);
            StandIn.await("the toast", () -> ShadowToast.getLatestToast() != null && toast().equals(c[1]));
            // The code is passed as the assertion message, so a failure names its case.
            assertEquals(c[0], Boolean.parseBoolean(c[2]), homework.isFinishing());
        }
    }

    @Test
    public void quittingCancelsTheHomework() {
        HomeworkActivity homework = open();
        // Back only shows a confirmation and leaves the screen open. The confirm click finishes it
        // and cancels homework 801, the same id that the submit body carries.
        homework.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertFalse(homework.isFinishing());
        confirm.findViewById(R.id.tvDialogConfirm).performClick();
        assertTrue(homework.isFinishing());
        // The cancel request is awaited rather than read at once, because it is sent from a
        // callback once the dialog is confirmed.
        StandIn.await("the cancel", () -> server.received("api/homework/cancel").size() == 1);
        assertEquals(801, server.received("api/homework/cancel").get(0).get("id").getAsInt());
    }
}
