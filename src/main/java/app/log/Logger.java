/*
 * Every public method ends in write(), which prints to logcat under one tag and appends the same
 * text as a line to the local log file. The varargs overloads pass through format(), which calls
 * String.format only when arguments are present. The many aliases differ only in level: error goes
 * out at ERROR, info at INFO, and all the others at DEBUG.
 */
package app.log;

import android.util.Log;

import com.calmevex.student4.PDApplication;
import com.calmevex.student4.util.LogReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * 日志工具类，输出到 android.util.Log，并追加到本地日志文件（LogReporter.getLocalLogPath），离开教室时上传
 */
public class Logger {
    private static final String TAG = "Logger";

    public static void log(String msg) {
        // String.valueOf turns a null message into the text "null" instead of passing null on to
        // Log.println.
        write(Log.DEBUG, String.valueOf(msg));
    }

    public static void log(Object msg) {
        write(Log.DEBUG, String.valueOf(msg));
    }

    /**
     * Formats only when arguments are given, so a message holding '%' and no arguments is logged
     * as is.
     */
    public static void log(String format, Object... args) {
        write(Log.DEBUG, format(format, args));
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
        write(Log.ERROR, String.valueOf(msg));
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, format(format, args));
    }

    public static void info(String msg) {
        write(Log.INFO, String.valueOf(msg));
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

    /**
     * Synchronized so lines from several threads are appended whole and in turn; the file is
     * opened and closed on every call.
     */
    private static synchronized void write(int priority, String msg) {
        Log.println(priority, TAG, msg);
        // Until an application object exists, messages reach logcat only.
        if (PDApplication.getApplication() == null) {
            return;
        }
        File file = new File(LogReporter.getLocalLogPath());
        // A failed mkdirs is ignored here; the stream then throws, and the IOException is logged
        // as a warning instead of being thrown.
        file.getParentFile().mkdirs();
        // The true flag opens the file for appending in UTF-8, and try-with-resources closes the
        // writer even when the write fails.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write(msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, e);
        }
    }

    private static String format(String format, Object... args) {
        // For example, format("50%") with no arguments returns "50%" unchanged, and a null format
        // gives "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        // With arguments, a malformed pattern makes String.format throw IllegalFormatException,
        // which reaches the caller.
        return String.format(format, args);
    }
}
