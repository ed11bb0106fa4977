/*
 * Reports whether the device is a tablet from the boolean resource isTablet, which Android picks
 * by device configuration; isPhone is simply the opposite answer.
 */
package com.calmevex.student4.util;

import com.calmevex.student4.PDApplication;
import com.calmevex.student4.R;

/**
 * 根据资源配置判断当前设备是否为平板
 */
public class TabletUtil {

    public static boolean isPhone() {
        return !isTablet();
    }

    public static boolean isTablet() {
        // Stays false if the resource lookup throws, so on error isTablet is false and isPhone is
        // true.
        boolean bIsTablet = false;
        try {
            if (PDApplication.getApplication().getResources() != null) {
                bIsTablet = PDApplication.getApplication().getResources().getBoolean(R.bool.isTablet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bIsTablet;
    }
}
