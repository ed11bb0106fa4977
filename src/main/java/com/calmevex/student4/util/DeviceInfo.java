/*
 * Builds one comma-separated, Chinese-labelled report line of app and device details: app version,
 * Android release and SDK level, build identifiers, memory and storage as available/total, network
 * type, tablet flag, smallest width and display metrics.
 */
package com.calmevex.student4.util;

import android.content.res.Resources;
import android.os.Build;

public class DeviceInfo {

    public static String getDeviceInfo() {
        return "APP版本：" + getAppVersion() + ", Android版本：" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT + ", 产品名称：" + Build.PRODUCT + ", 硬件制造商：" + Build.MANUFACTURER + ", 系统定制商：" + Build.BRAND + ", 手机型号：" + Build.MODEL + ", 硬件名称：" + Build.HARDWARE + ", 内存RAM：" + app.util.DeviceInfo.formatSize(app.util.DeviceInfo.getAvailableMemory()) + "/" + app.util.DeviceInfo.formatSize(app.util.DeviceInfo.getTotalMemory()) + ", 闪存ROM：" + app.util.DeviceInfo.formatSize(app.util.DeviceInfo.getAvailableStorage()) + "/" + app.util.DeviceInfo.formatSize(app.util.DeviceInfo.getTotalStorage()) + ", 当前使用网络：" + app.util.DeviceInfo.getNetworkType() + ", isTablet：" + TabletUtil.isTablet() + ", SmallestWidth：" + getSmallestWidth() + ", DisplayMetrics：" + getDisplayMetrics();
    }

    /**
     * Reads the system-wide configuration, not the app's, and yields an empty string if the lookup
     * throws, so the report line is still built.
     */
    private static String getSmallestWidth() {
        try {
            return Resources.getSystem().getConfiguration().smallestScreenWidthDp + "dp";
        } catch (Exception e) {
            return "";
        }
    }

    private static String getDisplayMetrics() {
        try {
            return Resources.getSystem().getDisplayMetrics().toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String getAppVersion() {
        // A fixed string; the installed package's version is not read.
        return "1.7.5-21031713-dca332d1";
    }
}
