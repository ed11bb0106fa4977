/*
 * Drives the system settings screen: onCreateView binds the rows and attaches click listeners, and
 * every onResume recomputes the cache size and asks the server about a newer version. The size
 * reaches cacheSizeText through CacheSizeObserver, and the version answer toggles redDotText
 * through VersionCheckObserver. The package-private fields, logout and loadCacheSize are shared
 * with those helper classes in the same package.
 */
package com.calmevex.student4.ui.me.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppUtils;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.log.Logger;

import io.reactivex.disposables.Disposable;

import com.calmevex.library.base.BaseFragment;
import com.calmevex.student4.R;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.FileUtil;
import com.calmevex.student4.util.RxTasks;
import com.calmevex.student4.ui.me.activity.MeActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

/**
 * 个人中心-系统设置
 */
public class SystemSettingFragment extends BaseFragment {
    /**
     * Holds the disposable of the latest cache-size load, which onDestroy disposes; each
     * loadCacheSize call replaces it.
     */
    private Disposable versionSubscription;

    /**
     * 跳转关于我们页面
     */
    private RelativeLayout aboutUsRow;
    /**
     * Set visible or gone by VersionCheckObserver.
     */
    TextView redDotText;

    /**
     * 清理缓存
     */
    private RelativeLayout clearCacheRow;
    /**
     * Written by CacheSizeObserver and read by ClearCacheClickListener to decide whether there is
     * anything to clear.
     */
    TextView cacheSizeText;

    private TextView logoutText;

    private void checkVersion() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The request is tied to this fragment's lifecycle through AutoDispose, so it needs no
        // disposable field.
        apiService.getVersion(8, AppUtils.getAppVersionCode(getContext()))
                .compose(RxSchedulers.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new VersionCheckObserver(this));
    }

    /**
     * 注销账号
     */
    final void logout() {
        // getActivity is null when the fragment is detached; the cast assumes the host is
        // MeActivity.
        if (getActivity() != null) {
            ((MeActivity) getActivity()).showLogoutDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_system_setting, container, false);
        bindViews(view);
        bindClickListeners();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (versionSubscription != null && !versionSubscription.isDisposed()) {
            versionSubscription.dispose();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug("----> fragment onResume");
        //获取最新的缓存数据
        loadCacheSize();
        // Because this runs on every resume, both the size and the red dot are refreshed each time
        // the screen comes back.
        checkVersion();
    }

    private void bindViews(View view) {
        aboutUsRow = view.findViewById(R.id.me_system_setting_about_us);
        clearCacheRow = view.findViewById(R.id.me_system_setting_clear_cache);
        redDotText = view.findViewById(R.id.me_tv_red_dot);
        cacheSizeText = view.findViewById(R.id.tvCacheSize);
        logoutText = view.findViewById(R.id.tvLogout);
    }

    /**
     * Wraps FileUtil.getCacheSize in a supplier for RxTasks and sends the result to
     * CacheSizeObserver; ConfirmClearCacheListener also calls this after clearing.
     */
    final void loadCacheSize() {
        RxTasks rxTasks = new RxTasks();
        rxTasks.setSupplier(() -> FileUtil.getCacheSize(getContext()));
        versionSubscription = rxTasks.subscribeValue(new CacheSizeObserver(this));
    }

    private void bindClickListeners() {
        aboutUsRow.setOnClickListener(new OpenAboutUsListener(this));
        clearCacheRow.setOnClickListener(new ClearCacheClickListener(this));
        logoutText.setOnClickListener(new LogoutClickListener(this));
    }
}
