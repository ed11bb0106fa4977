package com.calmevex.student4.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.AppPrefs;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import lib.common.base.net.ApiClient;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/**
 * Replays: the course path opens PlaybackActivity with the lesson; ExoPlayer plays the replay the stand-in serves
 * (30 s of 8 kHz 16-bit mono PCM) into Robolectric's AudioTrack, which takes the audio at once. The player's
 * position follows that from samples taken on the real clock, so its end comes either at once or, when a sample was
 * taken halfway, only after the rest of the replay has run on the test's clock; the tests hold for both.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {

    /** The replay's PCM: 30 s at 8000 frames of 2 bytes. */
    private static final int WHOLE = 30 * 8000 * 2;

    private StandInServer server;
    private ActivityController<PlaybackActivity> screen;
    private PlaybackActivity activity;
    /** Audio bytes the player has handed to the device. */
    private int played;
    private final ShadowAudioTrack.OnAudioDataWrittenListener audio = (track, data, format) -> played += data.length;

    @Before
    public void setUp() {
        server = StandIn.start();
        StandIn.storeLogin(1001, server.tokenFor("13800000001"), 3);
        // The main screen stores the client config (the replay's validity days) before the course path opens.
        AppPrefs.getInstance().setConfigData(api().getClientConfig().blockingFirst().getData());
        ShadowAudioTrack.addAudioDataListener(audio);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(audio);
        server.stop();
    }

    private static ApiService api() {
        return ApiClient.getInstance().create(ApiService.class);
    }

    /** A lesson of the course path (Academic English 1-1) with this replay status, as the list serves it. */
    private static LessonBean lesson(int replayStatus) {
        for (LessonBean l : api().getLessonList(RequestBody.create(MediaType.parse("application/json"),
                "{\"courseId\":1,\"level\":1,\"unit\":1}")).blockingFirst().getData().getLessons()) {
            if (l.getReplayInfo().getReplayStatus() == replayStatus) {
                return l;
            }
        }
        throw new AssertionError("no lesson with replay status " + replayStatus);
    }

    /** Starts the screen as the course path's replay button does. */
    private void open(LessonBean lesson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class).putExtra("class_room_sch", lesson);
        screen = Robolectric.buildActivity(PlaybackActivity.class, intent).create().start().postCreate(null).resume();
        activity = screen.get();
        // The system's sticky connectivity broadcast, posted when the screen registers for it, comes before the first frame.
        StandIn.online(activity);
        screen.visible();
    }

    /** The connection the system reports (a ConnectivityManager type, or -1 for none), handed to the open screen. */
    private void network(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int t : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean on = t == type;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                    t, 0, true, on ? State.CONNECTED : State.DISCONNECTED);
            shadowOf(cm).setNetworkInfo(t, info);
            if (on) {
                shadowOf(cm).setActiveNetworkInfo(info);
            }
        }
        if (activity != null) {
            StandIn.online(activity);
        }
    }

    /**
     * Lets the clock run in 100 ms steps until the condition holds. Each step waits until the player's own thread
     * has done the work due by then, so that the clock never runs ahead of the playback.
     */
    private void run(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SimpleExoPlayer player = ReflectionHelpers.getField(activity.findViewById(R.id.video_view), "player");
            shadowOf(player.getPlaybackLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** A single tap on the video, confirmed once the double-tap time has passed. */
    private void tap() {
        View video = activity.findViewById(R.id.video_view);
        long now = SystemClock.uptimeMillis();
        video.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        video.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void playsReadyReplayWithControlsThatHide() {
        network(ConnectivityManager.TYPE_WIFI);
        open(lesson(3));
        assertEquals("回放视频有效期为60天，请及时观看", toast());
        assertEquals("Academic English Level 1 Unit 1 Lesson 1", text(R.id.playback_tile));
        // The first ready state brings up the controls; the whole replay plays, and they hide 5 s after they came.
        run("the controls", () -> shown(R.id.play_controller) && shown(R.id.playback_top));
        run("the end", () -> played == WHOLE && text(R.id.control_play).equals("播放"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(!shown(R.id.play_controller) && !shown(R.id.playback_top));
        // A tap brings them back: the end has rewound to the start.
        tap();
        assertTrue(shown(R.id.play_controller) && !shown(R.id.playback_loading));
        assertEquals("00:00", text(R.id.control_position));
        assertEquals("00:30", text(R.id.control_duration));
        assertTrue(shown(R.id.playback_top));
        // Back leaves and reports the watched time of the lesson.
        click(R.id.playback_back);
        assertTrue(activity.isFinishing());
        screen.pause().stop().destroy();
        StandIn.await("watch time reported", () -> server.received("api/log/event").stream()
                .anyMatch(e -> e.get("eventId").getAsString().equals("42") && e.get("eventContent").getAsString().contains("5001")));
    }

    @Test
    public void watchedTimeCountsOnAfterTheAppComesBack() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        open(lesson(3));
        screen.pause().stop();
        int before = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "presenter"), "watchedSeconds");
        screen.restart().resume();
        // The watched time counts real seconds.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        screen.pause().stop().destroy();
        StandIn.await("watch time reported", () -> server.received("api/log/event").stream()
                .anyMatch(e -> e.get("eventId").getAsString().equals("42")));
        JsonObject report = server.received("api/log/event").stream().filter(e -> e.get("eventId").getAsString().equals("42"))
                .findFirst().get();
        assertTrue(report.toString(), JsonParser.parseString(report.get("eventContent").getAsString())
                .getAsJsonObject().get("time").getAsInt() >= before + 2);
    }

    @Test
    public void seeksPlaysAgainAfterTheEndAndPauses() {
        network(ConnectivityManager.TYPE_WIFI);
        open(lesson(3));
        run("the end", () -> played == WHOLE && text(R.id.control_play).equals("播放"));
        // Once the controls have hidden, a tap brings them back; dragging the progress bar to 10 s, then play: the
        // replay starts again there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap();
        assertTrue(shown(R.id.play_controller));
        SeekBar bar = activity.findViewById(R.id.control_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(10000);
        drag.onStopTrackingTouch(bar);
        assertEquals("00:10", text(R.id.control_position));
        played = 0;
        click(R.id.control_play);
        assertEquals("暂停", text(R.id.control_play));
        run("the end from 10 s", () -> text(R.id.control_play).equals("播放"));
        assertEquals(WHOLE * 2 / 3, played);
        // After the end, play starts from the beginning; pause and resume on the way.
        played = 0;
        click(R.id.control_play);
        click(R.id.control_play);
        assertEquals("播放", text(R.id.control_play));
        click(R.id.control_play);
        assertEquals("暂停", text(R.id.control_play));
        run("the end from the start", () -> text(R.id.control_play).equals("播放"));
        assertEquals(WHOLE, played);
    }

    @Test
    public void mobileDataWarnsAndNetworkChangesReload() {
        network(ConnectivityManager.TYPE_MOBILE);
        open(lesson(3));
        assertTrue(shown(R.id.play_warning_layout));
        assertEquals("正在使用移动网络，继续播放将消耗流量", text(R.id.play_warning_text));
        played = 0;
        click(R.id.play_warning_button);
        assertTrue(!shown(R.id.play_warning_layout));
        run("played on mobile data", () -> played == WHOLE && text(R.id.control_play).equals("播放"));
        played = 0;
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals("已切换到WiFi网络", toast());
        run("reloaded on Wi-Fi", () -> played == WHOLE && text(R.id.control_play).equals("播放"));
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("正在使用移动网络播放", toast());
    }

    @Test
    public void missingReplayShowsCannotPlayAndRetryLoadsAgain() {
        network(ConnectivityManager.TYPE_WIFI);
        // A replay still being made (status 1) is not on the server yet.
        open(lesson(1));
        run("the error", () -> shown(R.id.play_error_layout));
        assertEquals("视频无法播放（103）", text(R.id.play_error_text));
        assertEquals("刷新重试", text(R.id.play_error_button));
        click(R.id.play_error_button);
        assertTrue(!shown(R.id.play_error_layout) && shown(R.id.playback_loading));
        run("the error again", () -> shown(R.id.play_error_layout));
        assertEquals(0, played);
    }

    @Test
    public void lostConnectionShowsNetworkErrorAndRetryPlays() throws Exception {
        LessonBean lesson = lesson(3);
        int port = server.port();
        server.stop();
        network(-1);
        open(lesson);
        run("the no-network error", () -> shown(R.id.play_error_layout));
        assertEquals("网络连接失败（104），请检查网络后重试", text(R.id.play_error_text));
        // Without a network retry tries nothing; the network's return reloads, which fails while the server is away.
        click(R.id.play_error_button);
        assertTrue(shown(R.id.play_error_layout) && !shown(R.id.playback_loading));
        network(ConnectivityManager.TYPE_WIFI);
        run("the connection error", () -> shown(R.id.play_error_layout) && text(R.id.play_error_text).contains("102"));
        assertEquals("网络连接失败（102），请检查网络后重试", text(R.id.play_error_text));
        server.start(port);
        click(R.id.play_error_button);
        run("the replay", () -> played == WHOLE);
        assertTrue(!shown(R.id.play_error_layout));
    }
}
