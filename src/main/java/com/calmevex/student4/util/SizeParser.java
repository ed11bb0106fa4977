/*
 * Reads the number out of a size string such as "1.5MB" by first turning the unit into one letter
 * and then removing it; the unit is not used to scale the value.
 */
package com.calmevex.student4.util;

/**
 * 去掉单位后解析数值
 */
public class SizeParser {

    public static float parseSize(String str) {
        str = str.toUpperCase();
        // For example, "2gb" becomes "2G" and then 2.0, the same result as "2MB". "512B" gets past
        // the K, M, G and T checks to the B branch and gives 512.0.
        str = str.replace("KB", "K").replace("MB", "M").replace("GB", "G").replace("TB", "T");
        if (str.contains("K")) {
            return Float.valueOf(str.replace("K", ""));
        }
        if (str.contains("M")) {
            return Float.valueOf(str.replace("M", ""));
        }
        if (str.contains("G")) {
            return Float.valueOf(str.replace("G", ""));
        }
        if (str.contains("T")) {
            return Float.valueOf(str.replace("T", ""));
        }
        if (str.contains("B")) {
            return Float.valueOf(str.replace("B", ""));
        }
        // A string with none of the unit letters returns 0. Text that still isn't a number after
        // stripping makes Float.valueOf throw NumberFormatException, and a null input throws
        // NullPointerException.
        return 0;
    }
}
