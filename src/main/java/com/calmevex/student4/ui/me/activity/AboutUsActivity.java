/*
 * Shows the installed version and runs a manual update check. A tap on the check-update text calls
 * the version API, and the response comes back through onVersionResult into showVersionUpdate.
 * That method opens a forced or optional dialog through an UpdatePresenter that is created lazily,
 * and the presenter reports back through the UpdateListener methods. onLogoTapped counts quick tap
 * bursts to open a server-switch dialog or show the channel values, and onDestroy cancels any
 * running download.
 */
package com.calmevex.student4.ui.me.activity;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.AppUtils;
import app.util.ToastUtils;
import lib.common.base.util.analytics.AnalyticsTracker;

import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.config.ExternalFiles;
import com.calmevex.student4.entity.GetVersionBean;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.permission.PermissionBaseActivity;
import com.calmevex.student4.update.UpdatePresenter;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.ServerSwitchDialog;
import com.calmevex.student4.widget.TitleBar;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public class AboutUsActivity extends PermissionBaseActivity implements View.OnClickListener, UpdatePresenter.UpdateListener {

    private TitleBar titleBar;

    private TextView versionText;

    private TextView checkUpdateText;

    private ImageView leftButton;

    private TextView serviceText;
    private TextView privacyText;

    private UpdatePresenter updatePresenter;

    /**
     * Set from the force code of the last version response and read later by onDownloadFinished;
     * it stays false until a response with code 1 arrives.
     */
    private boolean forceUpdate;

    /**
     * Start time of the current tap burst and the number of counted taps in it; only onLogoTapped
     * uses them.
     */
    private long lastClickTime = 0;
    private int clickTimes = 0;

    /**
     * Fills the version label from the package's versionName; if the package lookup throws, the
     * label keeps its layout text. The title is set here only on non-tablet devices.
     */
    private void loadVersionName() {
        if (!TabletUtil.isTablet()) {
            titleBar.setTitle(R.string.me_about_us);
        }
        PackageManager packageManager = this.getPackageManager();

        PackageInfo packageInfo;

        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            versionText.setText(getString(R.string.version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * A tap more than 1000 ms after lastClickTime starts a new burst and is not counted.
     * lastClickTime moves only then, so the window runs from the first tap of the burst, not from
     * the previous tap. On the default channel five counted taps (six within one second) open the
     * server-switch dialog; on other channels two counted taps (three in all) toast the channel
     * code and sub channel. The counter resets after firing but the window does not, so more quick
     * taps keep counting.
     */
    final void onLogoTapped() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime > 1000) {
            lastClickTime = now;
            clickTimes = 0;
            return;
        }
        if (AppConfig.isDefaultChannel()) {
            clickTimes++;
            if (clickTimes == 5) {
                ServerSwitchDialog dialog = new ServerSwitchDialog(this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                clickTimes = 0;
            }
        } else {
            clickTimes++;
            if (clickTimes == 2) {
                ToastUtils.showToast("渠道 = " + AppConfig.getChannelCode()
                        + "\n首发 = " + AppConfig.getSubChannel());
                clickTimes = 0;
            }
        }
    }

    private void checkUpdate() {
        // 版本更新
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // AutoDispose disposes the request when this activity's lifecycle reaches the matching end
        // event, so a late response is not delivered to the callback.
        apiService.getVersion(8, AppUtils.getAppVersionCode(this))
                .compose(RxSchedulers.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new AboutUsVersionCallback(this));
    }

    private void initViews() {
        titleBar = findViewById(R.id.au_tbTitle);
        leftButton = titleBar.getLeftButton();

        versionText = findViewById(R.id.au_tv_app_version);

        checkUpdateText = findViewById(R.id.au_tv_check_update);

        serviceText = findViewById(R.id.tvService);
        privacyText = findViewById(R.id.tvPrivate);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        checkUpdateText.setOnClickListener(this);
        // The version label and the two text links get their own listener classes; this activity's
        // onClick handles only the back button and the update check.
        versionText.setOnClickListener(new AboutUsFirstClickListener(this));
        serviceText.setOnClickListener(new AboutUsLinkListener(this));
        privacyText.setOnClickListener(new AboutUsSecondLinkListener(this));

    }

    @Override
    public void onDownloadRequested() {
        if (!AppUtils.isNetworkAvailable()) {
            ToastUtils.showToastById(R.string.network_error);
        }
    }

    @Override
    public void onSkipVersion(String version) {

    }

    /**
     * Passes the force flag stored by the last showVersionUpdate call to the permission request.
     */
    @Override
    public void onDownloadFinished() {
        requestPermission(forceUpdate);
    }

    /**
     * Keeps the base class handling, then forwards the result only if an update check has already
     * created the presenter.
     */
    @Override
    public void onNetworkStateChanged(int permResult) {
        super.onNetworkStateChanged(permResult);
        if (updatePresenter != null) {
            updatePresenter.updateStatus(permResult);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
            case R.id.au_tv_check_update:
                AnalyticsTracker.trackEvent(this, "btn_versionupdate");
                // A networkState of 0 shows a network-error toast instead of checking. Otherwise a
                // request is made only when no update dialog is showing, so taps while a dialog is
                // open start nothing.
                if (networkState == 0) {
                    ToastUtils.showToastById(R.string.network_error);
                } else if (updatePresenter == null || !updatePresenter.isDialogShowing()) {
                    checkUpdate();
                }
                break;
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

        setContentView(R.layout.activity_about_us);
        // initViews must run first, because loadVersionName and bindListeners dereference the
        // views it assigns.
        initViews();
        loadVersionName();
        bindListeners();
        AnalyticsTracker.trackEvent(this, "page_versionupdate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a download the presenter may still be running; if there is no presenter, no check
        // was ever made.
        if (updatePresenter != null) {
            updatePresenter.cancelDownload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        immersionBar.titleBar(titleBar)
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .init();
    }

    // Lets the version callback hand its response to the private handler below.
    static void onVersionResult(AboutUsActivity activity, GetVersionBean getVersionBean) {
        activity.showVersionUpdate(getVersionBean);
    }

    /**
     * The presenter is created on the first response and reused after that. A missing data or
     * versionInfo object is read as already up to date and shown as a toast. A force code of 1
     * opens the forced dialog and 0 the optional one; any other code shows nothing and leaves
     * forceUpdate unchanged.
     */
    private void showVersionUpdate(GetVersionBean getVersionBean) {
        if (updatePresenter == null) {
            updatePresenter = new UpdatePresenter(this);
            updatePresenter.setListener(this);
        }

        if (getVersionBean != null && getVersionBean.getData() != null && getVersionBean.getData().getVersionInfo() != null) {
            UpdateInfoBean updateInfo = new UpdateInfoBean(getVersionBean.getData().getVersionInfo().getForceUpdate(),
                    getVersionBean.getData().getVersionInfo().getBuildVersion(),
                    getVersionBean.getData().getVersionInfo().getUrl(), getVersionBean.getData().getVersionInfo().getRemark());
            if (updateInfo.getForceCode() == 1) {
                forceUpdate = true;//强制更新
                updatePresenter.showForceUpdate(updateInfo, ExternalFiles.externalFilesDir);
            } else if (updateInfo.getForceCode() == 0) {
                forceUpdate = false;//不强制
                updatePresenter.showOptionalUpdate(updateInfo, ExternalFiles.externalFilesDir);
            }
        } else {
            ToastUtils.showToastById(R.string.about_is_latest_version);
        }
    }
}
