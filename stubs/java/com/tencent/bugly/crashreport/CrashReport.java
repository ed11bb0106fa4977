/*
 * Stand-in for the Tencent Bugly crash-report SDK (a remote service with native code, not
 * rebuilt): initCrashReport installs an uncaught-exception handler that logs the crash with the
 * app's channel, version and user id and then passes it on; nothing is uploaded.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    private static volatile UserStrategy strategy;
    private static volatile String userId;
    private static boolean installed;

    public static class UserStrategy {

        private boolean uploadProcess = true;
        private String appChannel;
        private String appVersion;
        private String appPackageName;

        public UserStrategy(Context context) {
            appPackageName = context.getPackageName();
        }

        public UserStrategy setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
            return this;
        }

        public UserStrategy setAppChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public UserStrategy setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public UserStrategy setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy userStrategy) {
        strategy = userStrategy != null ? userStrategy : new UserStrategy(context);
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                UserStrategy s = strategy;
                Log.e(TAG, "crash in thread " + thread.getName() + " of " + s.appPackageName + " "
                        + s.appVersion + " (" + s.appChannel + "), user " + userId
                        + (s.uploadProcess ? "" : ", upload off for this process"), error);
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
