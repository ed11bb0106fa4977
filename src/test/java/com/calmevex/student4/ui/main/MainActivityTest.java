/*
 * Runs MainActivity on the TABLET qualifier, logged in as 1001 with the last argument 3 and with
 * camera and audio granted. startUpWork checks what opening the screen triggers on the StandIn
 * server: the operation log, the voice evaluation file, the config, the version check and the user
 * refresh. The other two tests click the NOW row's playback button through enterNow, using
 * failNext to force a chosen code on the next checkEnter or room call. They then read the toast,
 * the dialog or the started screen.
 */
package com.calmevex.student4.ui.main;

import static com.calmevex.student4.ui.main.StudentFragmentTest.NOW;
import static com.calmevex.student4.ui.main.StudentFragmentTest.TABLET;
import static com.calmevex.student4.ui.main.StudentFragmentTest.idle;
import static com.calmevex.student4.ui.main.StudentFragmentTest.login;
import static com.calmevex.student4.ui.main.StudentFragmentTest.open;
import static com.calmevex.student4.ui.main.StudentFragmentTest.row;
import static com.calmevex.student4.ui.main.StudentFragmentTest.text;
import static com.calmevex.student4.ui.main.StudentFragmentTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.entity.ConfigData;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;
import com.calmevex.student4.ui.login.LoginActivity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.FileUtil;
import com.calmevex.student4.widget.ConfirmDialog;

import app.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/** The main screen's own work: what it does on start, and the lesson actions it takes for its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TABLET)
public class MainActivityTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StandIn.start();
        // Every test starts logged in as the same account.
        login(server, "13800000001", 1001, 3);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Start-up: the client config is stored, the voice evaluation file fetched and checked, the update marked, the user
     * refreshed, and a network check log left from an earlier run sent.
     */
    @Test
    public void startUpWork() throws Exception {
        server.publishVersion(180, 170);
        // A log file named with user id 1001, left under the cache's netlog folder, for the
        // start-up work to find and send.
        File left = new File(AppUtils.getCacheDirPath(RuntimeEnvironment.getApplication()), "netlog/1001_earlier.txt");
        left.getParentFile().mkdirs();
        Files.write(left.toPath(), "earlier check".getBytes(StandardCharsets.UTF_8));
        main = open(server);
        // Waits for an operation log with optType 11 carrying that fixed message; after sending,
        // the file is deleted.
        StandIn.await("the left log's report", () -> server.received("api/log/operation").stream()
                .anyMatch(r -> r.get("optType").getAsInt() == 11 && r.get("errorMessage").getAsString().equals("网络检测日志")));
        assertFalse(left.exists());
        // The preference reaches 2 only after the evaluation file is downloaded and stored.
        StandIn.await("voice evaluation file", () -> AppPrefs.getInstance().getLongPref("voice_evaluate_file_version") == 2);
        ConfigData config = AppPrefs.getInstance().getConfigData();
        // 600000 ms, ten minutes, is the stored config's early-entry window.
        assertEquals(600000, config.getAheadEnterRoomMilli());
        File kept = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "resupdate/native.res");
        // The stored file's md5 must match the one in the config, so a bad download would fail
        // here.
        assertEquals(config.getVoiceEvaluateFile().getFileMd5(), FileUtil.computeFileMd5(kept));
        // The app sends versionCode 175. The server publishes 180, which is higher, so the update
        // mark shows below.
        assertEquals("[{\"appId\":\"8\",\"versionCode\":\"175\"}]", server.received("api/app/version").toString());
        StandIn.await("update mark", () -> main.findViewById(R.id.ivUpdate).getVisibility() == View.VISIBLE);
        StandIn.await("user refreshed", () -> "Lily".equals(AppPrefs.getInstance().getUserInfo().getName()));
        // The refreshed user info also carries 20 remaining lessons.
        assertEquals(Integer.valueOf(20), AppPrefs.getInstance().getUserInfo().getRemainederLessonCnt());
    }

    /**
     * Calls idle(1100) before each entry click, the same call that precedes the leave confirm
     * below.
     */
    private void enterNow() {
        idle(1100);
        // Reset so toast() returns only this attempt's answer.
        ShadowToast.reset();
        row(main.findViewById(R.id.stuStudyTask), NOW).findViewById(R.id.include_class_playBack).performClick();
        // Waits until the request flag clears and the loading dialog is gone, so each refusal is
        // fully handled before the asserts.
        StandIn.await("entry answer", () -> !main.isRequesting && !main.loadingDialog.isShowing());
    }

    /** The entry check's refusals: a changed lesson reloads the tasks, a taken seat or a leave asks first, others tell. */
    @Test
    public void entryRefusals() {
        main = open(server);
        RecyclerView tasks = main.findViewById(R.id.stuStudyTask);
        // Six task rows must be loaded before the NOW row can be clicked.
        StandIn.await("tasks", () -> tasks.getAdapter().getItemCount() == 6);
        server.failNext("api/class/checkEnter", 3009, "not in class");
        enterNow();
        assertEquals(main.getString(R.string.main_class_room_not_start), toast());
        // Each of these four codes tells the lesson changed, with the code in the text, and
        // reloads the task list.
        for (int code : new int[]{3002, 3010, 3017, 3018}) {
            // The count is taken before each attempt, so the await checks for exactly one more
            // load.
            int loads = server.received("api/task/list").size();
            server.failNext("api/class/checkEnter", code, "changed");
            enterNow();
            assertEquals(main.getString(R.string.main_class_course_adjust, code), toast());
            StandIn.await("reload", () -> server.received("api/task/list").size() == loads + 1 && !ShadowDialog.getLatestDialog().isShowing());
        }
        int loads = server.received("api/task/list").size();
        // 3028, the seat already taken, also reloads the list but asks with a dialog instead of a
        // toast.
        server.failNext("api/class/checkEnter", 3028, "in the room already");
        enterNow();
        StandIn.await("reload", () -> server.received("api/task/list").size() == loads + 1);
        // The question shows over the list reloading behind it.
        Dialog inRoom = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog).reduce((a, b) -> b).get();
        assertEquals(main.getString(R.string.class_room_error_user_has_in), text(inRoom.getWindow().getDecorView(), R.id.tvDialogMessage));
        inRoom.findViewById(R.id.tvDialogConfirm).performClick();

        server.failNext("api/class/checkEnter", 3032, "started");
        enterNow();
        assertEquals(main.getString(R.string.main_class_has_been_started), toast());
        server.failNext("api/class/checkEnter", 3000, "Please log in again");
        enterNow();
        // For 3000 the toast is the server's own message, unlike the fixed texts above.
        assertEquals("Please log in again", toast());
        StandIn.setNetwork(false, main);
        enterNow();
        // With no network the check is never answered and the generic network error toast shows.
        assertEquals(main.getString(R.string.network_error), toast());
        StandIn.setNetwork(true, main);
        // None of the refusals above started a screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // On leave (3029): cancelling the leave (the server has none: 3030, as cancelled) enters the lesson.
        server.failNext("api/class/checkEnter", 3029, "on leave");
        enterNow();
        Dialog leave = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.main_cancel_ask_for_leave), text(leave.getWindow().getDecorView(), R.id.tvDialogMessage));
        idle(1100);
        // Confirming cancels the leave with classSchId 5003. Per the comment above, the server
        // answers 3030, which counts as cancelled, so the lesson is entered.
        leave.findViewById(R.id.tvDialogConfirm).performClick();
        Intent room = StandIn.nextScreen(main);
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("{\"classSchId\":5003}", server.received("api/leave/cancel").get(0).toString());
    }

    /** A failed room lookup still enters; signed out in the class room (100), the main screen hands over to the login. */
    @Test
    public void roomLookupFailsAndClassRoomSignsOut() {
        main = open(server);
        StandIn.await("tasks", () -> ((RecyclerView) main.findViewById(R.id.stuStudyTask)).getAdapter().getItemCount() == 6);
        // The entry check passes, but the room lookup then fails with 3010.
        server.failNext("api/class/room", 3010, "no room");
        enterNow();
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        // The class room still opens, with type 0 after the failed lookup.
        assertEquals(0, room.getIntExtra("class_room_type", -1));
        // Result 100 from the class room makes the main screen start the login and finish itself.
        shadowOf(main).receiveResult(room, 100, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
