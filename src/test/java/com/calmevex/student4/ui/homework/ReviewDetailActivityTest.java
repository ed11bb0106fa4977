package com.calmevex.student4.ui.homework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.entity.ConfigData;
import com.calmevex.student4.util.AppPrefs;
import com.google.gson.Gson;
import com.tt.SkEgn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.StandInServer;

/** The puzzle page: recording, scoring and uploading the student's speech, and finishing back to the list. */
@RunWith(RobolectricTestRunner.class)
public class ReviewDetailActivityTest {

    private StandInServer server;
    private ReviewActivity review;
    private Intent pageIntent;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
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

    private static final String EVALUATE = "{\"msgTag\":\"evaluate\",\"index\":0,\"sentence\":\"My Family\"}";

    /** Runs the screen one task at a time and returns the calls it made into the page, up to one naming until. */
    private static List<String> pageCalls(ReviewDetailActivity page, String until) throws InterruptedException {
        ShadowWebView web = shadowOf(page.webView);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        List<String> calls = new ArrayList<>();
        String seen = web.getLastEvaluatedJavascript();
        long end = System.currentTimeMillis() + 15000;
        while (calls.isEmpty() || !calls.get(calls.size() - 1).contains(until)) {
            assertTrue("no page call " + until + " in " + calls, System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
            if (web.getLastEvaluatedJavascript() != seen) {
                seen = web.getLastEvaluatedJavascript();
                calls.add(seen);
            }
        }
        return calls;
    }

    /** The JSON argument of a page call such as javascript:window.webapi&&webapi.f("{...}"). */
    private static JSONObject argument(String call) throws Exception {
        return new JSONObject(new JSONArray("[" + call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) + "]").getString(0));
    }

    /** A voice: four syllables of a 150 Hz voice with harmonics after 0.3 s of room noise, then room noise. */
    private static ShadowAudioRecord.AudioRecordSource speech() {
        Random noise = new Random(1);
        long[] at = {0};
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    double t = at[0]++ / 16000.0;
                    double v = noise.nextGaussian() * 30;
                    int syllable = (int) ((t - 0.3) / 0.28);
                    double in = t - 0.3 - syllable * 0.28;
                    if (t >= 0.3 && syllable < 4 && in < 0.22) {
                        v += Math.sin(Math.PI * in / 0.22) * (6000 + 1500 * syllable) * (Math.sin(2 * Math.PI * 150 * t)
                                + 0.5 * Math.sin(2 * Math.PI * 300 * t) + 0.25 * Math.sin(2 * Math.PI * 450 * t)) / 1.75;
                    }
                    data[offset + i] = (byte) (short) v;
                    data[offset + i + 1] = (byte) ((short) v >> 8);
                }
                return size;
            }
        };
    }

    @Test
    public void speechIsScoredAndUploadedAndFinishRefreshesTheList() throws Exception {
        ShadowAudioRecord.setSource(speech());
        ReviewDetailActivity page = openPage();
        StandIn.await("the engine", () -> page.engineReady);
        fromPage(page, EVALUATE);
        View recordBar = page.findViewById(R.id.review_record_layout);
        assertEquals(View.VISIBLE, recordBar.getVisibility());
        // The stop button answers 1.5 s after the recording began; the voice has ended by then.
        StandIn.await("the speech", () -> page.evaluateTime > 0 && System.currentTimeMillis() - page.evaluateTime > 1800);
        page.findViewById(R.id.review_record_stop).performClick();
        assertEquals(View.INVISIBLE, recordBar.getVisibility());

        List<String> calls = pageCalls(page, "homeworkUploadResult");
        assertTrue(calls.get(0), calls.get(0).contains("webapi.homeworkRecordResult("));
        JSONObject result = argument(calls.get(0));
        assertEquals(0, result.getInt("index"));
        assertTrue(result.toString(), result.getInt("score") >= 60);
        assertEquals("My Family", result.getJSONObject("result").getString("refText"));
        String url = argument(calls.get(calls.size() - 1)).getString("url");
        assertTrue(url, url.contains("/oss/student4/ly/1001_") && url.endsWith("_P1U1L2_0_android.wav"));
        byte[] stored = server.object(url.substring(url.indexOf("/oss/") + 5));
        assertArrayEquals(Files.readAllBytes(new File(page.getFilesDir(), "review/record_0.wav").toPath()), stored);

        fromPage(page, "{\"msgTag\":\"finish\"}");
        assertTrue(page.isFinishing());
        shadowOf(review).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        StandIn.await("the list again", () -> server.received("api/review/puzzles").size() == 2);
    }

    @Test
    public void silenceEndsTheRecordingAfterTheWaitForVoice() throws Exception {
        AppPrefs.getInstance().setConfigData(new Gson().fromJson("{\"maxBeforeVADTime\":1}", ConfigData.class));
        ReviewDetailActivity page = openPage();
        StandIn.await("the engine", () -> page.engineReady);
        fromPage(page, EVALUATE);
        // A second of silence is recorded (in real time) while the screen's clock waits for the voice.
        StandIn.await("a second of silence", () -> page.evaluateTime > 0 && System.currentTimeMillis() - page.evaluateTime > 1000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        List<String> calls = pageCalls(page, "homeworkUploadResult");
        assertEquals(View.INVISIBLE, page.findViewById(R.id.review_record_layout).getVisibility());
        JSONObject result = argument(calls.get(0));
        assertEquals(0, result.getInt("score"));
        assertEquals(0, result.getJSONObject("result").getJSONObject("result").getDouble("speech_duration"), 0);
    }

    /** A device whose speech engine refuses to start. */
    @Implements(SkEgn.class)
    public static class RefusingEngine {
        @Implementation
        public static long skegn_new(String cfg, Context context) {
            return 0;
        }
    }

    @Test
    @Config(shadows = RefusingEngine.class, instrumentedPackages = "com.tt")
    public void engineThatFailsToStartIsReportedAndThePageGetsAnError() throws Exception {
        ReviewDetailActivity page = openPage();
        StandIn.await("the report", () -> server.received("api/log/operation").stream()
                .anyMatch(r -> r.get("errorMessage").getAsString().equals("评测引擎启动失败_P1U1L2")));
        fromPage(page, EVALUATE);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.review_record_layout).getVisibility());
        String call = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(call, call.contains("webapi.homeworkRecordResult("));
        JSONObject result = argument(call);
        assertEquals(0, result.getInt("score"));
        assertEquals(-1, result.getJSONObject("result").getInt("errId"));
    }
}
