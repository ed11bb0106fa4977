/*
 * Measures the screen and its system bars in pixels, using the shared AppContext or a given
 * Activity. Bar heights come from the platform's own dimen resources, looked up by name through
 * getDimenPixelSize. For an Activity, the navigation-bar height is read only when hasNavigationBar
 * finds that the visible window frame differs from the real screen height minus the status bar.
 * Several methods check the SDK level before using newer Display calls.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.base.app.AppContext;

/**
 * 屏幕,像素工具类
 */
public class ScreenUtils {

    /******************************************************************************************
     * 导航栏相关
     ***************************************************************************************/
    /**
     * 获取底部虚拟导航栏高度
     */
    public static int getNavigationBarHeight() {
        // Returns the platform's navigation-bar dimen whether or not the bar is shown;
        // getNavigationBarHeightFor checks for the bar first.
        Resources resources = AppContext.get().getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getDimenPixelSize(resources, "navigation_bar_height");
        }
        return 0;
    }

    /**
     * 获取屏幕的实际高度
     */
    public static int getScreenHeight() {
        if (AppContext.get() == null) {
            // Without a context the height is 1, not 0.
            return 1;
        }

        WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            // Without a window manager, the resource display metrics are used instead.
            return AppContext.get().getResources().getDisplayMetrics().heightPixels;
        }

        Point point = new Point();
        // getRealSize counts the system bars, while the older getSize gives only the app's usable
        // area, so results below API 17 can be smaller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }

        return point.y;
    }

    /**
     * 获取屏幕的实际宽度
     */
    public static int getScreenWidth() {
        if (AppContext.get() == null) {
            return 1;
        }

        WindowManager windowManager = (WindowManager) AppContext.get().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return AppContext.get().getResources().getDisplayMetrics().widthPixels;
        }

        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealSize(point);
        } else {
            windowManager.getDefaultDisplay().getSize(point);
        }

        return point.x;
    }

    /******************************************************************************************
     * 状态栏相关
     ***************************************************************************************/
    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        int statusBarHeight1;
        int resourceId;
        Resources resources = AppContext.get().getResources();
        // 获取status_bar_height_resourceId
        resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // 根据资源ID获取响应的尺寸值
        statusBarHeight1 = resources.getDimensionPixelSize(resourceId);
        // A missing dimen gives 0 here, which is replaced by 25 dp: at density 2.75 that is
        // ceil(68.75) = 69 px.
        if (statusBarHeight1 <= 0) {
            float defaultStatusBarHeight = 25;
            statusBarHeight1 = (int) Math.ceil(resources.getDisplayMetrics().density * defaultStatusBarHeight);
        }
        return statusBarHeight1;
    }


    /******************************************************************************************
     * 资源工具类
     ***************************************************************************************/
    /**
     * 获取底部虚拟导航栏高度
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static int getNavigationBarHeightFor(Context context) {
        int navigationBarHeight = 0;
        Resources resources = context.getResources();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                hasNavigationBar((Activity) context)) {
            navigationBarHeight = getDimenPixelSize(resources, "navigation_bar_height");
        }
        return navigationBarHeight;
    }

    /**
     * 判断手机是否有底部导航栏
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private static boolean hasNavigationBar(Activity activity) {
        if (activity == null) {
            return false;
        }
        WindowManager windowManager = activity.getWindowManager();
        Display d = windowManager.getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below API 17 the metrics stay unfilled, leaving realHeight and realWidth at 0.
            d.getRealMetrics(realDisplayMetrics);
        }

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int barHeight = rect.height();

        // Example: a real height of 2340 and a status bar of 66 expect a frame of 2274. A frame of
        // 2148 differs, so a bar is reported; realWidth plays no part in the test.
        return barHeight != (realHeight - getStatusBarHeight());
    }

    /**
     * 获取dimen下的资源大小
     */
    public static int getDimenPixelSize(Resources resources, String key) {
        int result = 0;
        // getIdentifier returns 0 for an unknown name, and the result then stays 0.
        int resourceId = resources.getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
