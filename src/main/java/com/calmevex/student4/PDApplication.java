/*
 * Sets up process-wide services when the app starts, in a fixed order. onCreate stores the
 * instance in a static field, passes it to AppContext and copies the debug flag there. It then
 * sets the storage directory, loads network lines, starts toasts, scales screen density to a 375
 * or 600 design width, and starts crash reporting and push. The static must be set first, because
 * AppConfig reads assets and preferences through getApplication(). Both getters return null before
 * onCreate has run.
 */
package com.calmevex.student4;

import android.app.Application;

import com.base.app.AppContext;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.config.ExternalFiles;
import com.calmevex.student4.util.LineReplacer;
import com.calmevex.student4.util.PushHelper;
import com.calmevex.student4.util.TabletUtil;

import app.util.AutoSizeUtil;
import app.util.CrashReporter;
import app.util.ToastUtils;
import lib.common.base.net.ApiClient;

/**
 * 应用入口：初始化全局 Context、存储目录、线路、Toast、崩溃上报
 */
public class PDApplication extends Application {
    private static final String CRASH_REPORT_APP_ID = "student4";

    /**
     * Set once in onCreate and never cleared; getApplication and getInstance return the same
     * object.
     */
    private static PDApplication application;

    public static PDApplication getApplication() {
        return application;
    }

    public static PDApplication getInstance() {
        return application;
    }

    /**
     * 重建网络请求客户端（切换线路后调用）
     */
    public static void initHttpClient() {
        // ApiClient keeps one shared instance; calling init again rebuilds it, so requests made
        // after this use the newly selected line.
        ApiClient.getInstance().init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        AppContext.init(this);
        AppContext.debug = AppConfig.isDebugMode();
        ExternalFiles.init(this);
        LineReplacer.loadLines();
        ToastUtils.init(this);
        // Screens adapt their density from the first measure, which needs the window service: an
        // activity doesn't have it yet while its window is built.
        AutoSizeUtil.init(this, getResources(), TabletUtil.isPhone() ? 375f : 600f);
        // The channel string is code and sub-channel joined by "_", e.g. "official_" when
        // server.properties sets neither key.
        CrashReporter.initCrashReport(this, AppConfig.isDebugMode(), CRASH_REPORT_APP_ID,
                AppConfig.getChannelFullString(), "1.7.5");
        PushHelper.initPush();
    }
}
