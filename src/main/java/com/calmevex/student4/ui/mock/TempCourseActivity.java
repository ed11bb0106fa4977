/*
 * Lists temporary courses and lets the student enter one. onResume calls refresh, which loads the
 * list through loadTempCourses and schedules the next automatic reload. TempCourseListCallback
 * then fills TempCourseAdapter and starts a one-second tick that advances the adapter's clock.
 * Tapping an enabled course stores it and asks for permissions; joinClass, EnterClassCallback,
 * fetchClassRoomInfo and ClassRoomTypeCallback then run in turn until openClassRoom starts
 * ClassRoomActivity. Tablets get a landscape, horizontal list with a refresh icon, and phones a
 * portrait, vertical list with pull-to-refresh.
 */
package com.calmevex.student4.ui.mock;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.AppUtils;
import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.MockClassRoomBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.permission.PermissionBaseActivity;
import com.calmevex.student4.ui.classroom.ClassRoomActivity;
import com.calmevex.student4.ui.classroom.ClassRoomRoles;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.LoadingDialog;
import com.calmevex.student4.widget.TitleBar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 临时课程界面
 */
public class TempCourseActivity extends PermissionBaseActivity {

    private TitleBar titleBar;

    /**
     * 无课状态
     */
    RelativeLayout noCourseLayout;

    /**
     * 课程列表
     */
    RecyclerView courseList;

    /**
     * 下拉刷新
     */
    RefreshLayout refreshLayout;

    /**
     * 网络错误
     */
    LinearLayout netErrorLayout;

    /**
     * 网络错误提示
     */
    TextView netErrorText;

    /**
     * Error message with a Wi-Fi settings link, built once in initViews and shown by
     * loadTempCourses when no network is available.
     */
    private SpannableString netErrorSpannable;

    private TextView retryButton;

    private TextView clickBackText;

    /**
     * 选中的课程信息
     */
    private MockClassRoomBean.Data selectedData;

    TempCourseAdapter adapter;

    /**
     * refresh(true) and joinClass show this dialog and the network callbacks dismiss it. It is
     * created in onCreate before initViews, whose listeners call refresh(true).
     */
    LoadingDialog loadingDialog;

    /**
     * Carries message 202, the automatic list reload, and 203, the one-second countdown tick.
     */
    RefreshHandler handler = new RefreshHandler(this);

    /**
     * 初始化view
     */
    private void initViews() {
        titleBar = findViewById(R.id.temp_tbTitle);
        noCourseLayout = findViewById(R.id.rlNoTempCourse);
        courseList = findViewById(R.id.rvTempCourse);
        refreshLayout = findViewById(R.id.refreshLayout);

        netErrorLayout = findViewById(R.id.llNetError);
        netErrorText = findViewById(R.id.tvNetError);
        retryButton = findViewById(R.id.tvRetry);
        clickBackText = findViewById(R.id.tv_click_back);

        titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());

        // Checking connectivity first means a tap while offline only shows a toast and sends no
        // request.
        retryButton.setOnClickListener(v -> {
            if (!AppUtils.isNetworkAvailable()) {
                ToastUtils.showToastById(R.string.network_error);
                return;
            }
            refresh(true);
        });

        //初始化控件
        if (TabletUtil.isTablet()) {
            netErrorSpannable = new SpannableString(getResources().getString(R.string.network_disconnect_retry));

            // 设置色值
            netErrorSpannable.setSpan(new WifiSettingsSpan(this), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The click span and the color span cover the same characters, 13 to 16 of the string
            // resource (the end index is exclusive), so only that part reads as a colored link.
            // setSpan throws if the string is shorter than 17 characters.
            netErrorSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#D49B63")), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what passes taps to the ClickableSpan's onClick; without it
            // the span is only drawn.
            netErrorText.setMovementMethod(LinkMovementMethod.getInstance());


            SpannableString spannableString = new SpannableString(getResources().getString(R.string.temp_course_click_back));
            spannableString.setSpan(new FinishSpan(this), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#D49B63")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            clickBackText.setMovementMethod(LinkMovementMethod.getInstance());
            clickBackText.setText(spannableString);

            titleBar.getRightImageView().setOnClickListener(v -> refresh(true));
            titleBar.getRightImageView().setPadding(AppUtils.dpToPx(18.0F), AppUtils.dpToPx(18.0F), AppUtils.dpToPx(18.0F), AppUtils.dpToPx(18.0F));
            titleBar.getRightImageView().setImageResource(R.drawable.main_class_icon_refresh);

            courseList.addItemDecoration(new HoriSpacesItemDecoration(AppUtils.dpToPx(16.0F)));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            courseList.setLayoutManager(linearLayoutManager);
            adapter = new TempCourseAdapter(this);
            courseList.setAdapter(adapter);

            adapter.setOnItemClickListener(data -> {
                // The selected course is kept so joinClass can use it once onPermissionGranted
                // runs.
                selectedData = data;
                checkPermissions(2);
            });
        } else {
            netErrorSpannable = new SpannableString(getResources().getString(R.string.network_disconnect_retry));

            // 设置色值
            netErrorSpannable.setSpan(new WifiSettingsNoUnderlineSpan(this), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            netErrorSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#4CC69F")), 13, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            netErrorText.setMovementMethod(LinkMovementMethod.getInstance());

            SpannableString spannableString = new SpannableString(getResources().getString(R.string.temp_course_click_back));
            spannableString.setSpan(new FinishNoUnderlineSpan(this), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4CC69F")), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            clickBackText.setMovementMethod(LinkMovementMethod.getInstance());
            clickBackText.setText(spannableString);

            titleBar.setTitle(R.string.temp_course);

            courseList.addItemDecoration(new SpacesItemDecoration(AppUtils.dpToPx(0.0F)));
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            courseList.setLayoutManager(linearLayoutManager);
            adapter = new TempCourseAdapter(this);
            courseList.setAdapter(adapter);

            adapter.setOnItemClickListener(data -> {
                selectedData = data;
                checkPermissions(2);
            });

            // Phones reload only by pulling. That path calls loadTempCourses directly, so it shows
            // no loading dialog and leaves the three-minute reload schedule untouched.
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setOnRefreshListener(refreshLayout -> loadTempCourses());
        }

    }

    /**
     * Joining the selected course is chained onto the permission result, so it runs whenever this
     * is called, including after permission is denied.
     */
    @Override
    public void onPermissionGranted() {
        super.onPermissionGranted();
        // selectedData is set by the item click listener just before checkPermissions, so it holds
        // the last tapped course.
        joinClass(selectedData);
    }

    @Override
    public void onPermissionDenied() {
        onPermissionGranted();
    }

    /**
     * Runs for message 203. It posts the next 203 one second later and then moves the adapter's
     * clock forward by one second, so the chain keeps itself going. onPause leaves it running;
     * onDestroy ends it.
     */
    public void tickCountDown() {
        handler.sendEmptyMessageDelayed(203, 1000L);
        adapter.advanceTime();
    }

    /**
     * When offline, hides both the list and the empty layout, puts the Wi-Fi link message into the
     * error text and stops the refresh and loading indicators. The error layout itself is made
     * visible by onNetworkStateChanged with state 0, not here. Exceptions raised while building
     * the request are printed and swallowed.
     */
    public void loadTempCourses() {
        try {
            if (!AppUtils.isNetworkAvailable()) {
                courseList.setVisibility(View.GONE);
                noCourseLayout.setVisibility(View.GONE);
                netErrorText.setText(netErrorSpannable);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(true);
                }

                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                return;
            }

            // AutoDispose disposes the request at the lifecycle event that matches the one current
            // when subscribing. For example, a load started from onResume is dropped at onPause.
            ApiClient.getInstance().createService(ApiService.class)
                    .listMockClassRooms()
                    .compose(RxSchedulers.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new TempCourseListCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetworkStateChanged(int state) {
        // State 0 counts as offline: the error layout replaces both the list and the empty layout,
        // and the tablet refresh icon is hidden. Any other state only brings the icon back and
        // leaves the content to the next load.
        if (state == 0) {
            netErrorLayout.setVisibility(View.VISIBLE);
            noCourseLayout.setVisibility(View.GONE);
            courseList.setVisibility(View.GONE);
            if (TabletUtil.isTablet()) {
                titleBar.getRightImageView().setVisibility(View.GONE);
            }
        } else {
            if (TabletUtil.isTablet()) {
                titleBar.getRightImageView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_course);


        // Must exist before initViews and onResume, which both reach refresh(true) and its show()
        // call.
        loadingDialog = new LoadingDialog(this);

        //初始化view
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.cancelTimers();
        }

        // Removing all pending messages ends the 203 tick chain and the 202 reload, which would
        // otherwise keep posting themselves.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the automatic reload is cancelled here; onResume schedules a fresh one through
        // refresh(true).
        handler.removeMessages(202);
    }

    @Override
    protected void onResume() {
        super.onResume();
        immersionBar.titleBar(titleBar)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarEnable(false)
                .init();

        refresh(true);
    }

    /**
     * Second step, after the enter check succeeds: looks up the classroom by its schedule id, and
     * ClassRoomTypeCallback opens it with the type it derives.
     */
    void fetchClassRoomInfo(final MockClassRoomBean.Data data) {
        ApiClient.getInstance().createService(ApiService.class).getClassRoom(data.getClassSchId())
                .compose(RxSchedulers.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ClassRoomTypeCallback(this, data));
    }

    /**
     * First step of entering a course, and it needs a network. It shows the loading dialog that
     * EnterClassCallback dismisses and posts the schedule id with a fixed version value to the
     * enter check. Exceptions while building the JSON or the request are printed and swallowed.
     */
    public void joinClass(final MockClassRoomBean.Data data) {
        try {
            if (!AppUtils.isNetworkAvailable()) {
                ToastUtils.showToastById(R.string.network_error);
                return;
            }

            loadingDialog.show();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", data.getClassSchId());
            jsonObject.put("version", 140);
            ApiClient.getInstance().createService(ApiService.class)
                    .checkEnter(ApiClient.toRequestBody(jsonObject))
                    .compose(RxSchedulers.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new EnterClassCallback(this, data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the pending 202 before posting a new one keeps exactly one automatic reload queued,
     * 180000 ms (three minutes) after the latest call.
     */
    public void refresh(boolean showLoading) {
        if (showLoading) {
            loadingDialog.show();
        }

        loadTempCourses();

        handler.removeMessages(202);
        handler.sendEmptyMessageDelayed(202, 180000L);


    }

    /**
     * Passes the schedule id, the class id and the type chosen by ClassRoomTypeCallback (4, 5 or
     * 6), starts ClassRoomActivity with request code 3, and logs the entry with the role name that
     * ClassRoomRoles gives for that type.
     */
    void openClassRoom(MockClassRoomBean.Data data, int classRoomType) {
        Intent intent = new Intent(this, ClassRoomActivity.class);
        intent.putExtra("class_room_id", data.getClassSchId());
        intent.putExtra("class_id", data.getClassId());
        intent.putExtra("class_room_type", classRoomType);

        startActivityForResult(intent, 3);

        LogReporter.reportClassOperation(3, 0,
                ClassRoomRoles.getRoleName(classRoomType), data.getClassSchId(), data.getClassId());
    }

    /**
     * Static and holding the activity weakly, so queued delayed messages don't keep a finished
     * activity in memory. Messages that arrive after the activity has been collected are ignored.
     */
    static class RefreshHandler extends Handler {

        private final WeakReference<TempCourseActivity> activityRef;

        public RefreshHandler(TempCourseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TempCourseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // 202 reloads without the loading dialog and schedules the next 202; 203 runs one
            // countdown tick, which posts the next 203.
            switch (msg.what) {
                case 202:
                    activity.refresh(false);
                    break;
                case 203:
                    activity.tickCountDown();
                    break;
            }
        }
    }


}
