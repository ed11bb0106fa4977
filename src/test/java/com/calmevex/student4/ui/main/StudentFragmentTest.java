package com.calmevex.student4.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calmevex.student4.R;
import com.calmevex.student4.StandIn;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;
import com.calmevex.student4.util.AppPrefs;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** The student home on tablets: header, study tasks, recommendations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class StudentFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
        AppPrefs.getInstance().setUserInfo(new Gson().fromJson("{\"id\":1001,\"accessToken\":\""
                + server.tokenFor("13800000001") + "\",\"type\":3}", UserInfoBean.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1280, 800);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void explore() {
        StandIn.setNetwork(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tasks = main.findViewById(R.id.stuStudyTask);
        RecyclerView rec = main.findViewById(R.id.stuRecommendClass);
        StandIn.await("tasks", () -> tasks.getAdapter().getItemCount() > 0 && rec.getAdapter().getItemCount() > 0);
        StandIn.await("user", () -> !server.received("api/user/info").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        layout(main.getWindow().getDecorView());
        System.out.println("name=" + text(main.getWindow().getDecorView(), R.id.tvName) + " trophy=" + text(main.getWindow().getDecorView(), R.id.tvTrophy)
            + " coin=" + text(main.getWindow().getDecorView(), R.id.tvCoin) + " count=" + tasks.getAdapter().getItemCount() + " children=" + tasks.getChildCount());
        for (int i = 0; i < tasks.getChildCount(); i++) {
            View c = tasks.getChildAt(i);
            System.out.println(" task " + text(c, R.id.task_course_name) + " / " + text(c, R.id.task_course_stage) + " timer=" + text(c, R.id.task_course_timer) + " vis=" + c.findViewById(R.id.task_course_timer).getVisibility());
        }
        System.out.println("received " + server.received("api/task/list").size() + " rec " + server.received("api/recommend/list").size()
           + " config " + server.received("api/app/config").size() + " version " + server.received("api/app/version"));
        tasks.scrollToPosition(2);
        layout(main.getWindow().getDecorView());
        View first = tasks.findViewHolderForAdapterPosition(2).itemView;
        System.out.println("row2 " + text(first, R.id.task_course_stage) + " timer=" + text(first, R.id.task_course_timer));
        first.findViewById(R.id.include_class_playBack).performClick();
        Intent room = StandIn.nextScreen(main);
        System.out.println("room " + room + " " + room.getExtras());
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    }
}
