/*
 * Opens the read box's page of lesson 5002 through ReviewActivityTest's helpers. It then drives
 * ReviewDetailActivity by calling its JsToAndroid bridge directly with the JSON a page script
 * would send. The test checks the report of the refused engine and the homeworkRecordResult call
 * sent back to the page. It also checks that the finish message closes the page and that its
 * result makes the review screen ask for the puzzles again.
 */
package com.calmevex.student4.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The puzzle page: the read box with the speech engine refused, and finishing back to the list. */
@RunWith(RobolectricTestRunner.class)
public class ReviewDetailActivityTest {

    private StandInServer server;
    /**
     * Kept from openPage, so the page's result can be handed back to this review screen with the
     * intent that started the page.
     */
    private ReviewActivity review;
    private Intent pageIntent;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The read box's page of lesson 5002, opened from the review screen. */
    private ReviewDetailActivity openPage() {
        review = ReviewActivityTest.open(5002, true);
        pageIntent = ReviewActivityTest.openReadBox(server, review);
        return Robolectric.buildActivity(ReviewDetailActivity.class, pageIntent).setup().get();
    }

    /** What the page's script does: window.JsToAndroid.prompt(JSON.stringify(message)) (the WebView here runs no script). */
    private static void fromPage(ReviewDetailActivity page, String message) {
        ((ReviewDetailActivity.JsBridge) shadowOf(page.webView).getJavascriptInterface("JsToAndroid")).prompt(message);
    }

    /**
     * The message the page sends to have sentence 0 evaluated.
     */
    private static final String EVALUATE = "{\"msgTag\":\"evaluate\",\"index\":0,\"sentence\":\"My Family\"}";

    /** The JSON argument of a page call such as javascript:window.webapi&&webapi.f("{...}"). */
    private static JSONObject argument(String call) throws Exception {
        // Takes the text between the first ( and the last ), reads it as the single element of a
        // JSON array to undo its string quoting, then parses that string as an object. Given two
        // arguments, it would return only the first.
        return new JSONObject(new JSONArray("[" + call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) + "]").getString(0));
    }

    @Test
    public void theRefusedEngineIsReportedThePageGetsAnErrorAndFinishRefreshesTheList() throws Exception {
        // No licence exists, so the engine is refused.
        ReviewDetailActivity page = openPage();
        // The report goes to api/log/operation with exactly this errorMessage.
        StandIn.await("the report", () -> server.received("api/log/operation").stream()
                .anyMatch(r -> r.get("errorMessage").getAsString().equals("评测引擎启动失败_P1U1L2")));
        fromPage(page, EVALUATE);
        // Evaluating without an engine hides the record layout and answers at once with score 0
        // and errId -1.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.review_record_layout).getVisibility());
        String call = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(call, call.contains("webapi.homeworkRecordResult("));
        JSONObject result = argument(call);
        assertEquals(0, result.getInt("score"));
        assertEquals(-1, result.getJSONObject("result").getInt("errId"));

        fromPage(page, "{\"msgTag\":\"finish\"}");
        assertTrue(page.isFinishing());
        // Robolectric does not pass results between activities by itself, so the page's result
        // code and intent are handed to the review screen here. The second api/review/puzzles
        // request is the refresh that follows.
        shadowOf(review).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        StandIn.await("the list again", () -> server.received("api/review/puzzles").size() == 2);
    }
}
