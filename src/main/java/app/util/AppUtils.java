/*
 * Static helpers that read device and app state through a passed Context or the shared AppContext.
 * They cover unit conversion, connection type and availability, version code, soft-keyboard
 * control, random IDs, a foreground check, display size and the cache directory. Most of them
 * guard against null services or catch exceptions and fall back to 0, -1 or false. The
 * display-size methods assume AppContext.get() is already set. The delayed keyboard toggle hands
 * its work to HideKeyboardTask, which runs on its own Timer thread.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.base.app.AppContext;
import app.log.Logger;

import java.util.List;
import java.util.Timer;
import java.util.UUID;

/**
 * 应用程序工具类
 *
 */
public class AppUtils {
    /**
     * dp转px
     *
     * @param dpValue dp数值
     */
    public static int dpToPx(float dpValue) {
        // Without a context or resources, the dp value is returned truncated and unscaled.
        if (AppContext.get() == null || AppContext.get().getResources() == null) {
            return (int) dpValue;
        }
        final float scale = AppContext.get().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0, 10.3 dp
        // gives 20.6 + 0.5 = 21.1, so 21 px.
        return (int) (dpValue * scale + 0.5f);

    }

    /**
     * Android 获取网络类型
     *
     * @return 0：没有网络 　1：WIFI网络 　2：移动网络
     */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(Context context) {
        // Result codes are 0 for no connection, 1 for Wi-Fi (the value of
        // ConnectivityManager.TYPE_WIFI) and 2 for mobile; DeviceInfo.getNetworkType compares
        // against 1 and 2.
        int netType = 0;
        if (context == null) {
            return netType;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.
                CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return netType;
        }
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
            netType = ConnectivityManager.TYPE_WIFI;
        }
        // Checking netType == 0 gives Wi-Fi priority, so with both networks connected the result
        // stays 1.
        if (mobile != null && netType == 0 && mobile.getState() == NetworkInfo.State.CONNECTED) {
            netType = 2;
        }
        return netType;
    }


    /**
     * 获取App版本号
     *
     * @param ctx 上下文
     * @return 版本号
     */
    public static int getAppVersionCode(Context ctx) {
        // Stays -1 when ctx is null or the lookup throws, because every exception is caught below.
        int versoinCode = -1;
        try {
            String pkName = ctx.getPackageName();
            Logger.debug("packageName =" + pkName);
            versoinCode = ctx.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versoinCode;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable() {
        boolean isNetworkAvailable = false;
        try {
            if (AppContext.get() != null) {
                ConnectivityManager cm = (ConnectivityManager) AppContext.get().getSystemService
                        (Context.CONNECTIVITY_SERVICE);
                // With no active network, or on any swallowed exception, the result stays false.
                if (cm != null && cm.getActiveNetworkInfo() != null) {
                    isNetworkAvailable = cm.getActiveNetworkInfo().isAvailable();
                }
            }
        } catch (Exception e) {
        }
        return isNetworkAvailable;
    }

    /**
     * 延迟切换键盘显示状态(当键盘弹起的时候隐藏,反之显示键盘)
     */
    public static void toggleSoftInputDelayed(final Context context) {
        // Creates a new Timer for each call. The task runs once after 500 ms on the Timer's
        // thread, not the caller's, and cancels that Timer.
        Timer timer = new Timer();
        timer.schedule(new HideKeyboardTask(context, timer), 500);
    }

    /**
     * 是否隐藏输入框
     */
    public static boolean hideSoftInput(Context context, EditText editText) {

        if (context == null) {
            return false;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns false with an inactive input method or a null field; otherwise it returns the
        // platform's result. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly in
        // place, unlike hideSoftInputNow.
        if ((imm != null) && (imm.isActive()) && (editText != null)) {
            return imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    /**
     * 生成UUID
     */
    public static String generateUuid() {
        // Removing the four dashes leaves the 32 hex digits of a random UUID.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 判断应用是否在stack的top
     *
     * @param ctx contetx
     * @return 是否在前台
     */
    public static boolean isAppInForeground(Context ctx) {
        // A null ctx or a missing service throws inside the try and yields false.
        try {
            ActivityManager activityManager = (ActivityManager) ctx.getApplicationContext().getSystemService
                    (Context.ACTIVITY_SERVICE);
            String packageName = ctx.getApplicationContext().getPackageName();

            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process named exactly like the package, and at foreground importance,
                // counts; a process with a suffixed name is ignored.
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager
                        .RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * 获取屏幕高度
     */
    public static int getDisplayHeight() {
        // Assumes AppContext.get() is set. Display.getHeight gives the same area as getSize, which
        // can exclude system bars, unlike ScreenUtils.getScreenHeight.
        WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * 隐藏键盘
     */
    public static boolean hideSoftInputNow(Context context, EditText editText) {
        if (context == null) {
            return false;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive() && editText != null) {
            // Flag 0 hides the keyboard even when the user opened it explicitly.
            return imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * 获取缓存路径
     */
    public static String getCacheDirPath(Context context) {
        String cachePath = null;
        // The external cache is used when storage is mounted or built in and getExternalCacheDir
        // returns a directory; every other case uses the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment
                .isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getAbsolutePath();
            } else {
                cachePath = context.getCacheDir().getAbsolutePath();
            }
        } else {
            cachePath = context.getCacheDir().getAbsolutePath();
        }
        return cachePath;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getDisplayWidth() {
        WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getWidth();
    }
}
