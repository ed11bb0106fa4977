/*
 * Reads strings and resource-ID arrays from the resources of AppContext.get(), which must be set
 * before any call.
 */
package app.util;

import android.content.res.TypedArray;

import androidx.annotation.ArrayRes;

import com.base.app.AppContext;

/**
 * 资源工具类，负责应用资源相关获取
 *
 */
public class ResourceUtils {

    /**
     * 获取格式化资源
     */
    public static String getFormattedString(int strId, Object... formatArgs) {
        return AppContext.get().getResources().getString(strId, formatArgs);
    }

    /**
     * 获取资源名称
     */
    public static String getString(int strId) {
        return AppContext.get().getResources().getString(strId);
    }

    /**
     * 获取数组资源Id数组
     */
    public static int[] getResourceIds(@ArrayRes int arrayId) {
        TypedArray ar = AppContext.get().getResources().obtainTypedArray(arrayId);
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; i++) {
            // Entries that are not resource references come back as -1.
            resIds[i] = ar.getResourceId(i, -1);
        }
        // Returns the TypedArray to the system only after every ID has been copied into resIds.
        ar.recycle();
        return resIds;
    }
}
