package com.calmevex.student4.ui.classroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.widget.BlackBoardView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.agora.rtc.RtcEngine;
import standin.StandInServer;

/** The classroom from entering to leaving, against the stand-in server, its classroom socket and the RTC stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassRoomActivityTest {
    private StandInServer server;
    /**
     * The controller of the open room; it is null when no room is open, and tearDown checks for
     * that before destroying.
     */
    private ActivityController<ClassRoomActivity> screen;
    private ClassRoomActivity room;
    /**
     * The room's courseware WebView, taken again on each open; its shadow records loaded URLs,
     * evaluated scripts and the JavaScript bridge.
     */
    private WebView web;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // The room is run down through pause and stop before destroy so its lifecycle
            // callbacks run while the server still answers.
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /** Signs the student in and opens the lesson's classroom as the main screen does; enters on the mobile network question. */
    private void open(String token, int id, int lessonId) {
        // Builds the minimal lesson JSON: for example, lesson 5003 becomes
        // {"classSchId":5003,"classId":501}.
        open(token, id, "{\"classSchId\":" + lessonId + ",\"classId\":501}");
    }

    private void open(String token, int id, String lessonJson) {
        // Room type 0 is the default; other tests pass 3 for a supervisor or 4 for a 4+N lesson.
        open(token, id, lessonJson, 0);
    }

    private void open(String token, int id, String lessonJson, int type) {
        // The stored login always has type 3, whatever room type is passed; the supervisor test
        // still expects the ASSIST role in the socket login.
        StandIn.storeLogin(id, token, 3);
        LessonBean lesson = new Gson().fromJson(lessonJson, LessonBean.class);
        // The class_id extra is always 501, even when the lesson JSON names another class, as the
        // 4+N test does with 502.
        Intent intent = new Intent().putExtra("class_room_id", lesson.getClassSchId()).putExtra("class_id", 501)
                .putExtra("class_room_sch", lesson).putExtra("class_room_type", type);
        screen = Robolectric.buildActivity(ClassRoomActivity.class, intent).setup();
        room = screen.get();
        web = room.roomLayout.getWebView();
        // Right after setup the latest dialog is the mobile network question, and confirming it
        // makes every open enter without a further step.
        confirm();
    }

    /** Lily enters lesson 5003 and waits for its courseware. */
    private void enter() {
        open(server.tokenFor("13800000001"), 1001, 5003);
        // Entry counts as done once the WebView has loaded any URL.
        StandIn.await("the courseware", () -> shadowOf(web).getLastLoadedUrl() != null);
    }

    private static void confirm() {
        // Clicks confirm on whichever dialog Robolectric showed last, so callers must first wait
        // for the dialog they mean.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogConfirm).performClick();
    }

    private void teacher(String json, BooleanSupplier shown) {
        // The message is sent as the teacher of room 5003, and the JSON doubles as the await
        // label, so a timeout names the message that went unanswered.
        server.classroom.teacher(5003, json);
        StandIn.await(json, shown);
    }

    private <T extends View> T view(int id) {
        return room.findViewById(id);
    }

    private static String js(WebView web) {
        // String.valueOf turns "nothing evaluated yet" into "null", so contains checks fail rather
        // than throw.
        return String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void entersTheRoom() {
        enter();
        // received(101) lists the socket messages with that tag in arrival order; the first one is
        // this room's login.
        JsonObject login = server.classroom.received(101).get(0);
        assertEquals(AppPrefs.getInstance().getAccessToken(), login.get("accessToken").getAsString());
        assertEquals("STUDENT", login.get("role").getAsString());
        // startLesson is posted from another thread after entry, hence the wait before reading it.
        StandIn.await("the lesson start", () -> !server.received("api/class/startLesson").isEmpty());
        assertEquals(1001, server.received("api/class/startLesson").get(0).get("stuId").getAsInt());
        // The courseware page named by the lesson's XML, at the room's page.
        assertEquals(server.baseUrl() + "h5/courseware/5003/1/page0?role=student&userId=1001", shadowOf(web).getLastLoadedUrl());
        assertEquals("Ms. Green", ((TextView) view(R.id.tvTeacherName1)).getText().toString());

        // The own camera sits on the own seat; the teacher's video joins when the teacher joins the channel.
        RoomVideoView own = view(R.id.rvvStu1);
        RoomVideoView teacher = view(R.id.rvvTeacher);
        assertEquals("class_5003", RtcEngine.getInstance().getChannel());
        assertNotNull(own.surfaceView);
        RtcEngine.simulateUserJoined(2001);
        StandIn.await("the teacher's video", () -> teacher.surfaceView != null);

        // The page loads: the loading bar follows it and gives way to the page.
        shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, view(R.id.llLoading).getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(60, ((SeekBar) view(R.id.sbLoading)).getProgress());
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, view(R.id.llLoading).getVisibility());
    }

    @Test
    public void followsTheTeachersCourseware() throws Exception {
        enter();
        // The page load is finished first, as a real page would finish, before any teacher message
        // arrives.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // Before the class the teacher is not heard; the class start lifts the cover and lets the teacher in.
        assertEquals(View.VISIBLE, view(R.id.vMask).getVisibility());
        assertTrue(RtcEngine.getInstance().isRemoteAudioMuted(2001));
        // Until this message the cover is visible and uid 2001 is muted; the test waits for the
        // cover to go and then expects the teacher's audio on.
        teacher("{\"msgTag\":5006}", () -> view(R.id.vMask).getVisibility() == View.GONE);
        assertFalse(RtcEngine.getInstance().isRemoteAudioMuted(2001));
        // Tag 2007 with pageIndex 2 is expected to turn the page in place through webapi.pageTo,
        // while tag 2014 with pageIndex 3 reloads the URL at /page3.
        teacher("{\"msgTag\":2007,\"pageIndex\":2}", () -> js(web).contains("webapi.pageTo('{\"pageIndex\":2}')"));
        teacher("{\"msgTag\":2014,\"pageIndex\":3}", () -> shadowOf(web).getLastLoadedUrl().contains("/page3?"));
        teacher("{\"msgTag\":2008,\"select\":\"A\",\"userId\":1004}", () -> js(web).contains("webapi.choice"));
        // The choice is handed to the page as a JSON string inside the script, so its quotes show
        // up backslash-escaped in the evaluated JavaScript.
        assertTrue(js(web).contains("\\\"select\\\":\\\"A\\\",\\\"userId\\\":1004"));

        // The student's answer in the page goes to the teacher.
        ClassRoomActivity.JsBridge page = (ClassRoomActivity.JsBridge) shadowOf(web).getJavascriptInterface("JsToAndroid");
        // prompt is called directly on the bridge object registered as JsToAndroid, in the way the
        // page's script would call it.
        page.prompt("{\"msgTag\":\"choice\",\"select\":\"B\"}");
        StandIn.await("the answer", () -> !server.classroom.received(2004).isEmpty());
        assertEquals("B", server.classroom.received(2004).get(0).get("select").getAsString());
        // The page's own award goes out with the page's score.
        page.prompt("{\"msgTag\":\"award\",\"awardCount\":2,\"score\":85}");
        StandIn.await("the award", () -> !server.classroom.received(6001).isEmpty());
        // The award message carries awardCount as an array of objects; its first entry must hold
        // the page's count of 2 and its score of 85.
        JsonObject award = server.classroom.received(6001).get(0).getAsJsonArray("awardCount").get(0).getAsJsonObject();
        assertEquals(2, award.get("count").getAsInt());
        assertEquals(85, award.get("evaluateScore").getAsInt());

        // Tag 2009 is expected to make the room post endLesson for lesson 5003.
        teacher("{\"msgTag\":2009}", () -> !server.received("api/class/endLesson").isEmpty());
        assertEquals(5003, server.received("api/class/endLesson").get(0).get("classSchId").getAsInt());
    }

    @Test
    public void drawsWritesAndClearsTheBlackboard() {
        enter();
        BlackBoardView board = view(R.id.blackBoard);
        // The points lie in a 1000×562 courseware space; the wait ends as soon as any pixel of the
        // board is drawn.
        teacher("{\"msgTag\":2011,\"drawLine\":{\"coursewareWidth\":1000,\"coursewareHeight\":562,\"penWidth\":8,"
                + "\"penColor\":\"#ff0000\",\"points\":[{\"x\":10,\"y\":10},{\"x\":500,\"y\":300},{\"x\":900,\"y\":500}]}}", () -> inked(board) > 0);
        // The line's pixel count is kept so that the text must add ink beyond it; tag 2013 must
        // then bring the count back to 0.
        int line = inked(board);
        teacher("{\"msgTag\":2012,\"drawText\":{\"coursewareWidth\":1000,\"coursewareHeight\":562,\"fontSize\":60,"
                + "\"color\":\"#00ff00\",\"x\":100,\"y\":300,\"height\":80,\"text\":\"Hello\"}}", () -> inked(board) > line);
        teacher("{\"msgTag\":2013}", () -> inked(board) == 0);
    }

    /** Pixels the board shows. */
    private static int inked(BlackBoardView board) {
        // Counts every pixel whose ARGB value is nonzero; for example, a board where a single red
        // pixel is drawn returns 1. The board must be laid out with a nonzero size, since
        // createBitmap rejects 0.
        Bitmap b = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(b));
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                n += b.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void showsThePeopleInTheRoom() {
        enter();
        RoomVideoView own = view(R.id.rvvStu1);
        RoomVideoView other = view(R.id.rvvStu2);
        RoomSeatView seat = view(R.id.rsvStu1);
        teacher("{\"msgTag\":2010,\"userId\":1001}", () -> own.handUpView.getVisibility() == View.VISIBLE);
        // An award of 2 for user 1001 starts the trophy animation; 1300 ms of looper time lets it
        // finish before the counter is expected to read x2.
        teacher("{\"msgTag\":5003,\"type\":0,\"awardCount\":[{\"userId\":1001,\"count\":2,\"totalCount\":2}]}", () -> seat.trophyAnimating);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("x2", seat.trophyCountView.getText().toString());

        // The teacher turns the student's microphone and camera off.
        assertTrue(RtcEngine.getInstance().isSendingAudio() && RtcEngine.getInstance().isSendingVideo());
        // An entry with enabled 0 for user 1001 under tag 5007 stops the outgoing audio and hides
        // the sound view; tag 5008 does the same for video.
        teacher("{\"msgTag\":5007,\"micphoneEnabled\":[{\"userId\":1001,\"enabled\":0}]}", () -> !RtcEngine.getInstance().isSendingAudio());
        assertEquals(View.INVISIBLE, own.soundView.getVisibility());
        teacher("{\"msgTag\":5008,\"cameraEnabled\":[{\"userId\":1001,\"enabled\":0}]}", () -> !RtcEngine.getInstance().isSendingVideo());

        // Another student comes in and leaves.
        assertEquals(0, other.roomUser.online);
        // Leo joins as a second socket client with user 1004 and fills the second seat; closing
        // his socket with code 1000 marks him offline, and his RTC exit brings the mask back.
        WebSocket leo = leoEnters();
        RtcEngine.simulateUserJoined(1004);
        StandIn.await("Leo's video", () -> other.surfaceView != null && other.maskView.getVisibility() == View.GONE);
        leo.close(1000, "bye");
        StandIn.await("Leo offline", () -> other.roomUser.online == 0);
        RtcEngine.simulateUserOffline(1004);
        StandIn.await("Leo's video gone", () -> other.maskView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anEvaluationGoesOnWithoutAScoreAsTheEngineIsRefused() {
        enter();
        ClassRoomActivity.JsBridge page = (ClassRoomActivity.JsBridge) shadowOf(web).getJavascriptInterface("JsToAndroid");
        String evaluate = "{\"msgTag\":\"evaluate\",\"word\":\"apple\",\"time\":3,\"needResult\":true,"
                + "\"principles\":[{\"minimum\":0,\"maximum\":100,\"awardCount\":2,\"feedback\":1}]}";
        // The evaluation starts the speech engine, which no licence lets run: its failure is reported.
        page.prompt(evaluate);
        // The failure report is matched by its errorMessage text, as the room sends it to
        // api/log/operation.
        StandIn.await("the report", () -> server.received("api/log/operation").stream()
                .anyMatch(r -> r.get("errorMessage").getAsString().equals("评测引擎启动失败")));
        // After the engine fails, the presenter's recording service stays unbound.
        assertFalse(room.presenter.recordServiceBound);
        // The recording time ends: the microphone goes, and no score or trophy goes to the teacher.
        View mic = view(R.id.ivRecord);
        assertEquals(View.VISIBLE, mic.getVisibility());
        // 4000 ms of looper time passes the request's 3-second recording window, after which the
        // microphone must be hidden with nothing sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(View.GONE, mic.getVisibility());
        assertTrue(server.classroom.received(6001).isEmpty());
        assertFalse(js(web).contains("webapi.evaluateResult"));
        // The next request is taken again.
        page.prompt(evaluate);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mic.getVisibility());
    }

    /** Leaving: the local classroom log, from the room's start on, goes to the object store and is reported with its URL. */
    @Test
    public void leavingSendsTheLocalClassroomLog() throws Exception {
        enter();
        // Back press raises the exit question, and confirm accepts it.
        room.onBackPressed();
        confirm();
        Predicate<JsonObject> localLog = r -> r.get("errorMessage").getAsString().equals("本地教室日志");
        StandIn.await("the log's report", () -> server.received("api/log/operation").stream().anyMatch(localLog));
        JsonObject report = server.received("api/log/operation").stream().filter(localLog).findFirst().get();
        assertEquals(11, report.get("optType").getAsInt());
        // The report's logUrl is downloaded, and the text must contain the log's start marker,
        // which shows that the upload covers the room from its start.
        try (InputStream in = new URL(report.get("logUrl").getAsString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("教室日志开始"));
        }
    }

    /**
     * Before the class, the server closes the socket cleanly (here on the student's own 6008) while the teacher turns
     * from page 4 to 6: the retry logs in again and the courseware reloads at the login reply's page.
     */
    @Test
    public void aSocketTheServerClosesIsReopenedAtTheRoomsPage() {
        enter();
        teacher("{\"msgTag\":2014,\"pageIndex\":4}", () -> shadowOf(web).getLastLoadedUrl().contains("/page4?"));
        // Per the test's own description, this makes the server close the student's socket, after
        // the student sends a 6008 message.
        room.presenter.requestDisconnect(1);
        StandIn.await("the close", () -> !server.classroom.received(6008).isEmpty());
        // The move to page 6 is sent while the socket is down and without a wait, so the student
        // can learn page 6 only from the second login's reply.
        server.classroom.teacher(5003, "{\"msgTag\":2014,\"pageIndex\":6}");
        // Each poll advances 200 ms of looper time so that the delayed reconnect can fire; the
        // retry is done when a second 101 login arrives.
        StandIn.await("the retry", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return server.classroom.received(101).size() == 2;
        });
        StandIn.await("the page of the reply", () -> shadowOf(web).getLastLoadedUrl().contains("/page6?"));
    }

    /** Supervisor Grace enters lesson 3 from her class row: checkIdentity makes her the assistant, and the room shows her so. */
    @Test
    public void aSupervisorEntersAsTheAssistant() {
        // Room type 3 for user 1003; the socket login must then carry the ASSIST role, and the
        // assistant seat must show her online.
        open(server.tokenFor("13800000003"), 1003, "{\"classSchId\":5003,\"classId\":501}", 3);
        StandIn.await("the courseware", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("ASSIST", server.classroom.received(101).get(0).get("role").getAsString());
        RoomVideoView assist = view(R.id.rvvAssist);
        StandIn.await("the assistant", () -> assist.roomUser != null && assist.roomUser.userId == 1003 && assist.roomUser.online == 1);
    }

    /** A student of the lesson enters on another device, through the classroom socket. */
    private WebSocket elsewhere(String phone, int id) {
        // A plain OkHttp client connects to the socket URL that StandIn.start moved to this run's
        // port; its empty listener ignores every message.
        WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder().url(ServerEndpoint.SOCKET_SERVER.getUrl()).build(),
                new WebSocketListener() { });
        // Logs in with tag 101 the way the room does; with the phone of a student who is already
        // inside, this is a sign-in on another device.
        other.send("{\"msgTag\":101,\"accessToken\":\"" + server.tokenFor(phone) + "\",\"userId\":" + id + ",\"roomId\":5003}");
        return other;
    }

    private WebSocket leoEnters() {
        WebSocket leo = elsewhere("13800000004", 1004);
        RoomVideoView other = view(R.id.rvvStu2);
        // Leo's place is the second student seat; the method returns once that seat shows him
        // online.
        StandIn.await("Leo online", () -> other.roomUser.online == 1);
        return leo;
    }

    @Test
    public void takesTheStudentsOwnActions() {
        // Debug mode shows the debug panel; finally restores release mode even when an assertion
        // fails, because AppConfig's mode would otherwise carry into other tests.
        AppConfig.setDebugMode();
        try {
            enter();
            // The debug panel shows the room.
            view(R.id.tvDebug).performClick();
            assertTrue(room.debugDialog.isShowing());
            assertTrue(((TextView) room.debugDialog.findViewById(R.id.tvDebugWeb)).getText().toString().contains("5003"));
            assertTrue(((TextView) room.debugDialog.findViewById(R.id.tvDebugTch)).getText().toString().contains("Ms. Green"));
            assertTrue(((TextView) room.debugDialog.findViewById(R.id.tvDebugStu1)).getText().toString().contains("Lily"));
            room.debugDialog.dismiss();
        } finally {
            AppConfig.setReleaseMode();
        }
        // The hand goes up for the teacher, and the room is asked for again.
        view(R.id.ivHand).performClick();
        // One tap disables the hand button, so exactly one 2010 and one 6002 reach the server.
        assertFalse(view(R.id.ivHand).isEnabled());
        RoomVideoView own = view(R.id.rvvStu1);
        StandIn.await("the hand shown", () -> own.handUpView.getVisibility() == View.VISIBLE);
        assertEquals(1, server.classroom.received(2010).size());
        assertEquals(1, server.classroom.received(6002).size());

        // A classmate's sound is turned off and on again.
        leoEnters();
        RoomVideoView other = view(R.id.rvvStu2);
        // Each tap on the classmate's sound icon toggles the remote mute for uid 1004.
        other.soundIcon.performClick();
        assertTrue(RtcEngine.getInstance().isRemoteAudioMuted(1004));
        other.soundIcon.performClick();
        assertFalse(RtcEngine.getInstance().isRemoteAudioMuted(1004));

        // Leaving: the exit question, then the logout on the socket.
        view(R.id.ivBack).performClick();
        confirm();
        StandIn.await("the logout", () -> !server.classroom.received(102).isEmpty());
        assertTrue(room.isFinishing());
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogMessage)).getText().toString();
    }

    private void leave() {
        screen.pause().stop().destroy();
        screen = null;
    }

    @Test
    public void refusedEntriesShowWhyAndLeave() {
        // An expired login, a student of another class, a lesson the server no longer has.
        Object[][] cases = {
            {"expired", 1001, 5003, R.string.class_room_error_token, 100},
            {server.tokenFor("13800000002"), 1002, 5003, R.string.class_room_error_account, 0},
            {server.tokenFor("13800000001"), 1001, 4242, R.string.class_room_adjust_error, 101},
        };
        // Each row holds the token, user id, lesson id, expected message resource and expected
        // result code; "expired" is not a token the server issued.
        for (Object[] c : cases) {
            open((String) c[0], (Integer) c[1], (Integer) c[2]);
            // 101 is passed as the format argument; messages without a placeholder ignore it.
            String why = room.getString((Integer) c[3], 101);
            StandIn.await(why, () -> ShadowDialog.getLatestDialog().isShowing() && dialogText().equals(why));
            confirm();
            assertTrue(room.isFinishing());
            // The cell is an Object, so it is cast to Integer and unboxed to compare it as an int
            // with the activity's result code.
            assertEquals((int) (Integer) c[4], shadowOf(room).getResultCode());
            // Destroys this round's room and clears screen before the next open replaces the
            // fields.
            leave();
        }
    }

    @Test
    public void outsideErrorsEndTheRoom() {
        // Signing in on another device, the class closing, being put out, the video service failing.
        Runnable[] causes = {
            () -> elsewhere("13800000001", 1001),
            () -> server.classroom.teacher(5003, "{\"msgTag\":5011}"),
            () -> server.classroom.teacher(5003, "{\"msgTag\":5010,\"userId\":1001}"),
            () -> RtcEngine.simulateError(101),
        };
        // The message resources line up by index with causes; for example, the second cause, tag
        // 5011, expects class_room_class_over.
        int[] texts = {R.string.class_room_kick_out, R.string.class_room_class_over, R.string.class_room_socket_error,
            R.string.class_room_agora_disconnect};
        for (int i = 0; i < causes.length; i++) {
            enter();
            causes[i].run();
            // "5010" is passed as the format argument for the messages that take one.
            String why = room.getString(texts[i], "5010");
            StandIn.await(why, () -> ShadowDialog.getLatestDialog().isShowing() && dialogText().equals(why));
            confirm();
            assertTrue(room.isFinishing());
            leave();
        }
    }

    /** Signed in on another device, the student is logged out: the closed socket is not reopened behind the notice. */
    @Test
    public void aStudentSignedInElsewhereIsNotLoggedInAgain() throws Exception {
        enter();
        elsewhere("13800000001", 1001);
        // forceLogout is the presenter's mark that the other device's login reached it.
        StandIn.await("the notice", () -> room.presenter.forceLogout);
        // Past the retry's delay and the silence watchdog.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
        }
        assertEquals(2, server.classroom.received(101).size());
    }

    @Test
    public void retriesALostConnection() throws Exception {
        // The classroom socket is stopped before opening, so the room's connection attempts fail
        // until it shows the retry-failed dialog.
        server.classroom.stop();
        open(server.tokenFor("13800000001"), 1001, 5003);
        String why = room.getString(R.string.class_room_socket_retry_failed);
        StandIn.await(why, () -> ShadowDialog.getLatestDialog().isShowing() && dialogText().equals(why));
        // The socket restarts on the port from the app's settings, so confirming the dialog
        // reconnects and enters.
        server.classroom.start(java.net.URI.create(ServerEndpoint.SOCKET_SERVER.getUrl()).getPort());
        confirm();
        StandIn.await("the courseware", () -> shadowOf(web).getLastLoadedUrl() != null);
    }

    @Test
    public void leavingNearTheEndAsksForTheTeachersRating() {
        // Rated, rated before (the server says so), the rating refused.
        int[] failures = {0, 0, 3000};
        // Per round, failures holds the error code the next evaluate request answers with, where 0
        // means none, and results holds the expected result code.
        int[] results = {102, 102, 0};
        for (int i = 0; i < failures.length; i++) {
            if (failures[i] != 0) {
                // failNext makes only the next evaluate request fail, with code 3000 and the text
                // "try later".
                server.failNext("api/class/evaluate", failures[i], "try later");
            }
            // evaluateStatus 1 and an endTime one minute ahead make back press ask for the
            // teacher's rating instead of the plain exit question.
            open(server.tokenFor("13800000001"), 1001, "{\"classSchId\":5003,\"classId\":501,\"evaluateStatus\":1,\"endTime\":"
                    + (System.currentTimeMillis() + 60000) + "}");
            StandIn.await("the room", () -> !server.classroom.received(101).isEmpty() && shadowOf(web).getLastLoadedUrl() != null);
            room.onBackPressed();
            String title = room.getString(R.string.class_room_evaluate, "Ms. Green");
            StandIn.await(title, () -> ShadowDialog.getLatestDialog().isShowing() && title.equals(
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString()));
            ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
            StandIn.await("the rating", () -> room.isFinishing());
            assertEquals(results[i], shadowOf(room).getResultCode());
            leave();
        }
        // Only the first recorded rating is checked: confirming the dialog without other input
        // sends evaluateGrade 3.
        assertEquals(3, server.received("api/class/evaluate").get(0).get("evaluateGrade").getAsInt());
    }

    @Test
    public void entersAFourPlusRoomAfterTheNetworkTest() {
        // A lesson of the 4+N pattern, in which Lily has a seat: the network is measured before the login.
        open(server.tokenFor("13800000001"), 1001, "{\"classSchId\":5101,\"classId\":502}", 4);
        // A tag 11 message marks the start of the network test.
        StandIn.await("the connection", () -> !server.classroom.received(11).isEmpty());
        assertEquals(room.getString(R.string.class_room_4n_loading), ((TextView) view(R.id.tvLoading)).getText().toString());
        // Each 2000 ms of looper time must bring one more tag 12 ping, and the progress reads 33
        // times the ping count: one ping gives 33, two give 66.
        for (int progress : new int[]{33, 66}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            StandIn.await("a ping", () -> server.classroom.received(12).size() == progress / 33);
            assertEquals(progress, ((SeekBar) view(R.id.sbLoading)).getProgress());
        }
        // The third step ends the measurement, and the courseware then loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        StandIn.await("the courseware", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The login that follows the measurement carries swNetStatus 1.
        assertEquals(1, server.classroom.received(101).get(0).get("swNetStatus").getAsInt());
        assertEquals(View.GONE, view(R.id.llLoading).getVisibility());
        // Seated, so the own camera is on the own seat and goes out.
        assertNotNull(((RoomVideoView) view(R.id.rvvStu1)).surfaceView);
        assertTrue(RtcEngine.getInstance().isSendingVideo());
    }
}
