/*
 * Reports device memory and external-storage sizes in bytes, formats byte counts for display, and
 * maps AppUtils.getNetworkType codes to labels. The memory and network lookups go through
 * AppContext.get(), which must be set.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.base.app.AppContext;

/**
 * 手机/设备信息
 *
 */
public class DeviceInfo {

    /**
     * 总内存
     */
    public static long getTotalMemory() {
        ActivityManager activityManager = (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.totalMem;
        }

        // A 0 here means the activity service was unavailable, not that memory is zero.
        return 0;
    }

    /**
     * 可用内存
     */
    public static long getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) AppContext.get().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            return memoryInfo.availMem;
        }

        return 0;
    }

    /**
     * 格式化空间大小
     */
    public static String formatSize(long size) {
        // Example: 3,145,728 bytes gives kd = 3072, and 3072/1024 = 3 > 1, so the result is
        // "3.00MB". Any size up to 1024 bytes, including 0 or negatives, fails every test and
        // gives "1KB". The digits follow the default locale.
        double kd = size / 1024.0;
        if ((kd / 1024 / 1024) > 1)
            return String.format("%.2f", (kd / 1024 / 1024)) + "GB";
        if ((kd / 1024) > 1)
            return String.format("%.2f", (kd / 1024)) + "MB";
        if (kd > 1)
            return String.format("%.2f", kd) + "KB";
        return "1KB";
    }

    /**
     * 总存储空间
     */
    public static long getTotalStorage() {
        // Both storage totals measure the filesystem of primary external storage as block count
        // times block size, in bytes.
        StatFs fileStats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = fileStats.getBlockSizeLong();
        long blockCount = fileStats.getBlockCountLong();
        return blockCount * blockSize;
    }

    /**
     * 可用存储空间
     */
    public static long getAvailableStorage() {
        StatFs fileStats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = fileStats.getBlockSizeLong();
        long availableBlockCount = fileStats.getAvailableBlocksLong();
        return availableBlockCount * blockSize;
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType() {
        String strNetworkType = "";
        // When the first result isn't 1, the code is looked up a second time; any code other than
        // 1 or 2 gives the no-network label.
        if (AppUtils.getNetworkType(AppContext.get()) == 1) {
            strNetworkType = "WIFI";
        } else if (AppUtils.getNetworkType(AppContext.get()) == 2) {
            strNetworkType = "手机网络";
        } else {
            strNetworkType = "无网络";
        }
        return strNetworkType;
    }
}
