/*
 * Configures the Bugly crash-report SDK with channel, version and package name, and sets its user
 * id. The current process name is read from /proc/<pid>/cmdline so that uploads can be limited to
 * the main process.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CrashReporter {

    /**
     * Init CrashReport SDK
     */
    public static void initCrashReport(Context context, boolean isDebug, String appId, String appChannel, String appVersion) {
        String packageName = context.getPackageName();
        // A null name, returned when cmdline can't be read, still counts as the main process for
        // uploads.
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // upload only from the main process, and never in debug mode
        strategy.setUploadProcess(isDebug ? false : processName == null || processName.equals(packageName));
        strategy.setAppChannel(appChannel);
        strategy.setAppVersion(appVersion);
        strategy.setAppPackageName(packageName);
        CrashReport.initCrashReport(context, appId, isDebug, strategy);
    }


    /**
     * Reads the first line of the cmdline file, whose arguments are separated by NUL bytes. trim
     * strips characters up to space, which removes trailing NULs. Returns null on an empty file or
     * any error.
     */
    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + "cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    public static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }
}
