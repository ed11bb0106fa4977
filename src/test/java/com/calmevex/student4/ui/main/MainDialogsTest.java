/*
 * Exercises dialogs reached from MainActivity's portrait on the default phone layout, and the
 * about page's server switch, against a StandIn server. Every test starts logged in as 1001.
 * debugRoomEntry and serverSwitch change AppConfig's mode and server, through
 * AppConfig.setDebugMode and through the dialog's switches. debugEnter is the shared step that
 * types a room id, enters it and checks the dialog closed.
 */
package com.calmevex.student4.ui.main;

import static com.calmevex.student4.ui.main.StudentFragmentTest.login;
import static com.calmevex.student4.ui.main.StudentFragmentTest.open;
import static com.calmevex.student4.ui.main.StudentFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;
import com.calmevex.student4.ui.me.activity.AboutUsActivity;
import com.calmevex.student4.ui.me.activity.MeActivity;
import com.calmevex.student4.widget.RoomDebugDialog;
import com.calmevex.student4.widget.ServerSwitchDialog;
import com.calmevex.student4.widget.UserInfoDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The dialogs of the main screen (phones): the user's info, the debug room entry; and the server switch of the about page. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StandIn.start();
        login(server, "13800000001", 1001, 3);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userInfoWithUpdateMarkAndWaysOut() {
        server.publishVersion(180, 170);
        main = open(server);
        // hasUnreadInfo is private to the student fragment, so it is read by reflection. The wait
        // lasts until the version check (180 published) sets it.
        StandIn.await("newer version", () -> ReflectionHelpers.<Boolean>getField(main.studentFragment, "hasUnreadInfo"));
        main.findViewById(R.id.ivPortrait).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof UserInfoDialog);
        View v = info.getWindow().getDecorView();
        assertEquals("Lily", text(v, R.id.main_user_name));
        assertEquals("Level 1", text(v, R.id.tvLevel));
        assertEquals("2014-05-01", text(v, R.id.tvBirthday));
        assertEquals("12", text(v, R.id.main_user_trophy_cunt));
        assertEquals("30", text(v, R.id.main_user_gold_cunt));
        // The update row shows because a newer version was found.
        assertEquals(View.VISIBLE, v.findViewById(R.id.main_user_update).getVisibility());
        // Opening it refreshes the user and the version again.
        assertEquals(2, server.received("api/user/info").size());
        v.findViewById(R.id.main_user_setting).performClick();
        assertEquals(MeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Going to settings also closes the dialog.
        assertFalse(info.isShowing());

        // The other way out on phones: the course tab.
        ((TabLayout) main.findViewById(R.id.stuTabLayout)).getTabAt(1).select();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.stuViewPager)).getCurrentItem());
        StandIn.await("courses", () -> ((RecyclerView) main.findViewById(R.id.rvList)).getAdapter().getItemCount() == 2);
    }

    /**
     * Types the room id, enters, waits for the started screen, and checks the dialog was
     * dismissed. That is why callers call show() again before reusing it.
     */
    private Intent debugEnter(RoomDebugDialog dialog, String room) {
        ((EditText) dialog.findViewById(R.id.etRoomID)).setText(room);
        dialog.findViewById(R.id.tvEnterRoom).performClick();
        Intent next = StandIn.nextScreen(main);
        assertFalse(dialog.isShowing());
        return next;
    }

    /** In debug mode a long press on the portrait opens the room entry: the room's pattern picks the type; a failed lookup enters as 1. */
    @Test
    public void debugRoomEntry() {
        main = open(server);
        main.findViewById(R.id.ivPortrait).performLongClick();
        // Outside debug mode the long press opens no room dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RoomDebugDialog);
        AppConfig.setDebugMode();
        main.findViewById(R.id.ivPortrait).performLongClick();
        RoomDebugDialog dialog = (RoomDebugDialog) ShadowDialog.getLatestDialog();
        String info = text(dialog.getWindow().getDecorView(), R.id.tvInfo);
        // The info text starts with a fixed prefix, then the server's base URL, and includes the
        // user id.
        assertTrue(info, info.startsWith("Debug模式；\n正式服：" + server.baseUrl()) && info.contains("User_ID：1001"));
        ((EditText) dialog.findViewById(R.id.etUrl)).setText(" http://localhost/page ");
        Intent room = debugEnter(dialog, "5101");
        assertEquals(ClassRoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(5101, room.getIntExtra("class_room_id", 0));
        assertEquals("http://localhost/page", room.getStringExtra("class_room_url"));
        // Room 5101 with a URL enters as type 4; 5003 enters as 1, and 4242, whose lookup fails,
        // also as 1.
        assertEquals(4, room.getIntExtra("class_room_type", -1));
        dialog.show();
        assertEquals(1, debugEnter(dialog, "5003").getIntExtra("class_room_type", -1));
        dialog.show();
        room = debugEnter(dialog, "4242");
        assertEquals(4242, room.getIntExtra("class_room_id", 0));
        assertEquals(1, room.getIntExtra("class_room_type", -1));
    }

    /** Tapping the about page's version six times opens the server switch; its switches set the mode and the server. */
    @Test
    public void serverSwitch() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Six taps on the version line open the server switch.
        for (int i = 0; i < 6; i++) {
            about.findViewById(R.id.au_tv_app_version).performClick();
        }
        ServerSwitchDialog dialog = (ServerSwitchDialog) ShadowDialog.getLatestDialog();
        View v = dialog.getWindow().getDecorView();
        assertTrue(text(v, R.id.tvDetail).startsWith("模式：Release--正式服"));
        // The release server switch starts checked.
        assertTrue(((Switch) v.findViewById(R.id.sReleaseServer)).isChecked());
        v.findViewById(R.id.sDevServer).performClick();
        v.findViewById(R.id.sDebug).performClick();
        // The two switch clicks change AppConfig's static state as well as the dialog.
        assertTrue(AppConfig.isDevServer());
        assertTrue(AppConfig.isDebugMode());
        // Turning on the dev server and debug switches unchecks the release switches.
        assertFalse(((Switch) v.findViewById(R.id.sReleaseServer)).isChecked());
        assertFalse(((Switch) v.findViewById(R.id.sRelease)).isChecked());
        // The detail text is rebuilt to show the new mode and server, the build string and the
        // base URL.
        assertTrue(text(v, R.id.tvDetail), text(v, R.id.tvDetail).startsWith("模式：Debug--开发服\n版本：1.7.5_21031713_dca332d1_release\n时间：2021-03-17 13:46\n地址：" + server.baseUrl()));
    }
}
