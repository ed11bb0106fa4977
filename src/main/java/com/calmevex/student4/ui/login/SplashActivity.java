/*
 * Launch screen that checks for an app update, then chooses between the login and main screens.
 * Each resume records a start time and sends the version request. The version callback either goes
 * to login for a forced update or calls checkLoginState. That method refreshes the stored token or
 * goes straight to login, and the refresh callback picks login or main. Navigation is posted on a
 * handler so the splash stays at least two seconds from the start of the version request. Pausing
 * drops any pending navigation.
 */
package com.calmevex.student4.ui.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.log.Logger;
import app.util.AppUtils;

import com.gyf.immersionbar.BarHide;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.ui.BaseAdaptActivity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.TabletUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.lang.ref.WeakReference;

/**
 * 闪屏页（启动页）Activity
 */
public class SplashActivity extends BaseAdaptActivity {
    /**
     * The handler holds the activity only through a weak reference. The navigation tasks posted to
     * it run their own run methods rather than handleMessage.
     */
    private static class SplashHandler extends Handler {
        private final WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
        }
    }

    private SplashHandler handler = new SplashHandler(this);
    /**
     * Set by the version callback and read by both navigation tasks; it stays null until version
     * info arrives.
     */
    UpdateInfoBean updateInfo;

    /**
     * Time the current version request began; both navigation delays are measured from it.
     */
    private long startTime;

    /**
     * 检查登录状态并导航到相应页面
     */
    final void checkLoginState() {
        // A refresh is tried only with a non-empty stored token and a positive user id; if either
        // is missing, the user goes to login.
        if (!TextUtils.isEmpty(AppPrefs.getInstance().getAccessToken()) && AppPrefs.getInstance().getUserId() > 0) {
            Logger.log("----> refreshToken");
            refreshToken();
        } else {
            Logger.log("----> accessToken is NULL");
            navigateToLogin();
        }
    }

    final void navigateToLogin() {
        long requestTime = System.currentTimeMillis() - startTime;
        // Example: if 500 ms passed, the task is posted with a 1500 ms delay. Past 2000 ms the
        // elapsed time is capped, so the delay is 0 and never negative.
        requestTime = requestTime > 2000L ? 2000L : requestTime;
        handler.postDelayed(new NavigateToLoginTask(this), 2000L - requestTime);
    }

    final void navigateToMain() {
        long requestTime = System.currentTimeMillis() - startTime;
        requestTime = requestTime > 2000L ? 2000L : requestTime;
        // This uses the same two-second floor as navigateToLogin, so both destinations appear
        // after the same minimum splash time.
        handler.postDelayed(new NavigateToMainTask(this), 2000L - requestTime);
    }

    /**
     * 刷新Token
     */
    private void refreshToken() {
        // AutoDispose ties the subscription to this activity's lifecycle, so no result is
        // delivered once the matching lifecycle scope has ended.
        ApiClient.getInstance().create(ApiService.class)
                .refreshToken("MOBILE")
                .compose(RxSchedulers.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new LoginRefreshCallback(this));
    }

    /**
     * 版本更新请求
     */
    private void requestVersionUpdate() {
        // The time is recorded before the request, so the two-second floor also covers the version
        // check and token refresh.
        startTime = System.currentTimeMillis();
        ApiClient.getInstance().create(ApiService.class).getVersion(8, AppUtils.getAppVersionCode(this))
                .compose(RxSchedulers.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new VersionCheckCallback(this));
    }



    /**
     * Token 失效时清除用户数据并跳转登录页
     */
    public void registerNetworkReceiver() {
        // Unlike navigateToLogin, this opens login at once with no delay and passes no update
        // info.
        Logger.log("----> Splash tokenExpired");
        AppPrefs.getInstance().clearUserData();
        startActivity(new Intent(this, LoginActivity.class));
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Perform tablet config
        if (TabletUtil.isTablet()) {
            // Tablets are locked to landscape and phones to portrait before the base class setup
            // runs.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        // When the splash is not the root of its task, it finishes at once without setting its
        // layout.
        if (!this.isTaskRoot()) {
            finish();
            return;
        }
        setContentView(R.layout.splash_activity);
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR).statusBarDarkFont(true).navigationBarEnable(false).init();
        // init
        initViews();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing all callbacks drops a pending navigation task. Because onResume sends the
        // version request again, returning to the screen reruns the whole check chain.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check chain starts here rather than in onCreate, so it restarts on every resume,
        // each time with a new start time.
        requestVersionUpdate();
        immersionBar.hideBar(BarHide.FLAG_HIDE_BAR).statusBarDarkFont(true).navigationBarEnable(false).init();
    }


    private void initViews() {

    }

    private void initData() {

    }
}
