package app.log;

import android.util.Log;

/**
 * 日志工具类，输出到 android.util.Log
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Formats only when arguments are given, so a message holding '%' and no arguments is logged
     * as is.
     */
    public static void log(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void d(String msg) {
        log(msg);
    }

    public static void d(String format, Object... args) {
        log(format, args);
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void debug(String format, Object... args) {
        log(format, args);
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        log(msg);
    }

    public static void logFormat(String msg) {
        log(msg);
    }

    public static void logFormat(String format, Object... args) {
        log(format, args);
    }

    public static void logf(String msg) {
        log(msg);
    }

    /**
     * 打印待检查的数据
     */
    public static void check(String msg) {
        log(msg);
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        return String.format(format, args);
    }
}
