/*
 * Hosts the recommend list. onResume calls loadData, which either shows an offline state or
 * requests the list and hands the result to LessonLoadCallback, which fills RecommendAdapter.
 * Tapping a review item stores its class id and lesson in fields, then goes through a permission
 * step before jumpToReview opens ReviewActivity with them. Pull-to-refresh and the retry text also
 * call loadData, and finishLoading closes both the loading dialog and the refresh animation.
 */
package com.calmevex.student4.ui.recommend;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import lib.common.base.util.analytics.AnalyticsTracker;
import app.util.AppUtils;
import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.ClickGuard;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.entity.RecommendBean;
import com.calmevex.student4.permission.AudioPermissionChecker;
import com.calmevex.student4.permission.PermissionBaseActivity;
import com.calmevex.student4.ui.homework.ReviewActivity;
import com.calmevex.student4.widget.LoadingDialog;
import com.calmevex.student4.widget.TitleBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//推荐页面
public class RecommendActivity extends PermissionBaseActivity {

    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    TextView emptyView;
    LinearLayout netErrorLayout;
    TextView netErrorText;
    private TextView retryView;
    RecyclerView recyclerView;
    RecommendAdapter adapter;
    private List<RecommendBean.Data> lessonList;
    /**
     * Set true by LessonLoadCallback on success or code 3034 and false on other failures; loadData
     * and the callback both branch on it.
     */
    boolean networkError;               //标识是否请求成功过,避免请求成功后网络请求失败显示空界面
    private LoadingDialog loadingDialog;
    private SpannableString retryHint;
    /**
     * classRoomId and classRoomSch are written by onLessonClick and read later by jumpToReview, so
     * they must be set before it runs.
     */
    private int classRoomId;
    private LessonBean classRoomSch;

    //检测录音权限是否可用
    private boolean checkRecordPermission() {
        String saveFilePathString = getFilesDir().getAbsolutePath();
        // The files directory path is passed to the checker, and releaseAudioCheck runs straight
        // after, whatever the result.
        boolean isAuthorization = AudioPermissionChecker.checkAudioPermission(saveFilePathString);
        AudioPermissionChecker.releaseAudioCheck();
        if (!isAuthorization) {
            // On the one device model matched exactly here, a failed check shows no dialog and
            // falls through to return false; elsewhere the dialog is non-cancelable, so the user
            // must pick settings or cancel.
            if (!Build.MODEL.equals("vivo X7")) {
                new AlertDialog.Builder(this).setPositiveButton(R.string.permission_ok, new GoToAppSettingsListener(this))
                        .setNegativeButton(R.string.permission_cancel, new CancelClickListener(this)).setCancelable(false)
                        .setMessage(R.string.permission_no_microphone).show();
                return false;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Called after every response, on the offline path and from onStop; each part is null-checked
     * and the dialog is only dismissed while showing, so repeated calls do nothing extra.
     */
    final void finishLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (refreshLayout != null) {
            refreshLayout.finishRefresh(true);
        }
    }

    private void showLoading() {
        // Skips show when the dialog is already up, so overlapping loadData calls from refresh and
        // onResume open a single dialog.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void initView() {
            loadingDialog = new LoadingDialog(this);
            // Neither back nor outside taps close the loading dialog; only finishLoading does.
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);

        refreshLayout = findViewById(R.id.recommend_refresh);
        titleBar = findViewById(R.id.recommend_tbTitle);
        titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());
        titleBar.setTitle(R.string.recommend);

        refreshLayout.setEnableLoadMore(true);
        emptyView = findViewById(R.id.stuRecommendEmpty);
        netErrorLayout = findViewById(R.id.recommendNetError);
        netErrorText = findViewById(R.id.tvNetError);
        retryView = findViewById(R.id.tvRetry);
        retryHint = new SpannableString(getResources().getString(R.string.network_disconnect_retry));
        // The three spans cover characters 13 to 16 of the retry string (end index 17 is
        // exclusive): a click target opening Wi-Fi settings, a colour and an underline.
        retryHint.setSpan(new WifiSettingsSpan(this), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retryHint.setSpan(new ForegroundColorSpan(Color.parseColor("#FCBA31")), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        retryHint.setSpan(new UnderlineSpan(), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes touches in netErrorText to the clickable span.
        netErrorText.setMovementMethod(LinkMovementMethod.getInstance());

        recyclerView = findViewById(R.id.recommendRV);
        lessonList = new ArrayList<>();
        adapter = new RecommendAdapter(this, lessonList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerSpacingDecoration(this));
    }

    private void initListener() {
        //下拉刷新，重新请求数据
        refreshLayout.setOnRefreshListener(refreshLayout -> loadData());

        // Lesson clicks reach onLessonClick only when ClickGuard allows them.
        adapter.setOnLessonClickListener((classSchId, lesson) -> {
            if (ClickGuard.isAllowed()) {
                onLessonClick(classSchId, lesson);
            }
        });

        retryView.setOnClickListener(v -> loadData());

        //点击标题栏回到顶部
        titleBar.getTitle().setOnClickListener(v -> recyclerView.scrollToPosition(0));
    }

    private void loadData() {
        // A network type of 0 takes the offline path: after a success (networkError true) it only
        // toasts and keeps the current list, otherwise it shows the error layout with the
        // clickable retry hint.
        if (AppUtils.getNetworkType(this) == 0) {
            if (networkError) {
                ToastUtils.showToastById(R.string.network_disconnect);
                finishLoading();
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.VISIBLE);
                netErrorText.setText(retryHint);
                finishLoading();
            }
        } else {
            showLoading();
            ApiClient.getInstance()
                    .create(ApiService.class)
                    .listRecommend()
                    .compose(RxSchedulers.applySchedulers())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(new LessonLoadCallback(this));
        }
    }

    @Override
    public void jumpToReview() {
        // Opens review only when the inherited colorMode is non-zero; otherwise it toasts a
        // network error.
        if (colorMode != 0) {
            Intent intent = new Intent(this, ReviewActivity.class);
            intent.putExtra("class_room_id", classRoomId);
            intent.putExtra("class_room_sch", classRoomSch);
            startActivityForResult(intent, 10);
        } else {
            ToastUtils.showToastById(R.string.network_error);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is chosen before super.onCreate and setContentView: landscape on tablets,
        // portrait otherwise.
        if (TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initView();
        initListener();
        HashMap<String, String> map = new HashMap<>();
        map.put("stuid", String.valueOf(AppPrefs.getInstance().getUserId()));
        AnalyticsTracker.trackEvent(this, "page_recommend", map);
    }

    @Override
    protected void onResume() {
        super.onResume();
        immersionBar.titleBar(titleBar).statusBarDarkFont(true).navigationBarEnable(false).init();
        // Reloading in onResume refreshes the list every time the page returns to the front, for
        // example after ReviewActivity closes.
        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any loading dialog or refresh animation while the page is stopped.
        finishLoading();
    }

    public void onLessonClick(int classRoomId, LessonBean classRoomBean) {
        this.classRoomId = classRoomId;
        this.classRoomSch = classRoomBean;
        // From Android M the base class's requestPermissionByType(4) handles the request; below M
        // the record check runs here and jumpToReview follows only if it passes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissionByType(4);
        } else {
            boolean hasPermission = checkRecordPermission();
            if (hasPermission) {
                jumpToReview();
            }
        }
    }
}
