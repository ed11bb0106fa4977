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
import com.calmevex.student4.util.AppPrefs;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {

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
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void explore() {
        StandIn.setNetwork(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await("tasks", () -> main.findViewById(R.id.taskRV) != null && ((RecyclerView) main.findViewById(R.id.taskRV)).getAdapter().getItemCount() > 1);
        RecyclerView tasks = main.findViewById(R.id.taskRV);
        StandIn.await("banner", () -> !server.received("api/banner/list").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        layout(main.getWindow().getDecorView());
        System.out.println("count=" + tasks.getAdapter().getItemCount() + " children=" + tasks.getChildCount());
        for (int i = 1; i < tasks.getAdapter().getItemCount(); i++) {
            tasks.scrollToPosition(i);
            layout(main.getWindow().getDecorView());
            View c = tasks.findViewHolderForAdapterPosition(i).itemView;
            System.out.println(" task " + text(c, R.id.task_course_name) + " / " + text(c, R.id.task_course_stage) + " timer=" + text(c, R.id.task_course_timer) + " duty=" + c.findViewById(R.id.task_course_duty).getVisibility());
        }
        System.out.println("clock " + System.currentTimeMillis() + " real " + java.time.Instant.now().toEpochMilli());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(52));
        System.out.println("clock after " + System.currentTimeMillis());
        for (int i = 1; i < tasks.getAdapter().getItemCount(); i++) {
            tasks.scrollToPosition(i);
            layout(main.getWindow().getDecorView());
            View c = tasks.findViewHolderForAdapterPosition(i).itemView;
            System.out.println(" task " + text(c, R.id.task_course_name) + " / " + text(c, R.id.task_course_stage) + " timer=" + text(c, R.id.task_course_timer) + " duty=" + c.findViewById(R.id.task_course_duty).getVisibility());
        }
        tasks.scrollToPosition(0);
        layout(main.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        layout(main.getWindow().getDecorView());
        View banner = tasks.findViewHolderForAdapterPosition(0).itemView;
        RecyclerView pager = banner.findViewById(R.id.banner);
        System.out.println("banner items " + pager.getAdapter().getItemCount() + " children " + pager.getChildCount());
        if (pager.getChildCount() > 0) {
            pager.getChildAt(0).findViewById(R.id.iv_banner_item).performClick();
            System.out.println("banner next " + shadowOf(main).getNextStartedActivity() + " toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
