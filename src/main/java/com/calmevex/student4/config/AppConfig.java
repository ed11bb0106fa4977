/*
 * Resolves the debug flag, the server environment and the channel through layered lookups. A value
 * saved in the private "app_config" preferences wins, then the value in assets/server.properties,
 * then a hard-coded default. The channel keys are read only from the properties file. getSetting
 * loads that file lazily under the class lock and keeps it for the life of the process.
 * ServerEndpoint builds its URLs from getServer and getSetting, so a server switch changes them on
 * the next read.
 */
package com.calmevex.student4.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.app.AppContext;
import com.calmevex.student4.PDApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.log.Logger;

/**
 * 应用配置：调试/正式模式、服务器环境（开发、测试、预发、正式）和渠道。
 * 默认值在 assets/server.properties，服务器切换弹窗的选择保存在本地设置里。
 */
public class AppConfig {
    public static final String DEFAULT_CHANNEL = "official";

    private static final String SERVER_DEV = "dev";
    private static final String SERVER_DEBUG = "debug";
    private static final String SERVER_PRE = "pre";
    private static final String SERVER_RELEASE = "release";

    /**
     * Null until the first getSetting call; if loading fails it stays an empty Properties, so the
     * file is not retried and every key falls back to its default.
     */
    private static Properties settings;

    /**
     * Reads assets/server.properties once; a missing file leaves every setting at its default.
     */
    static synchronized String getSetting(String key, String defaultValue) {
        // The null check and the load run under the class lock, so two threads cannot both create
        // and load the Properties.
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = PDApplication.getApplication().getAssets().open("server.properties")) {
                settings.load(in);
            } catch (IOException e) {
                Logger.error("server.properties not readable: " + e);
            }
        }
        return settings.getProperty(key, defaultValue);
    }

    private static SharedPreferences prefs() {
        return PDApplication.getApplication().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static boolean isDebugMode() {
        // The saved preference wins; otherwise the file value goes through Boolean.parseBoolean,
        // so anything other than "true" in any case counts as false.
        return prefs().getBoolean("debug_mode", Boolean.parseBoolean(getSetting("debug_mode", "false")));
    }

    public static void setDebugMode() {
        // commit writes synchronously, and AppContext.debug is updated as well so the running
        // process sees the new mode without a restart.
        prefs().edit().putBoolean("debug_mode", true).commit();
        AppContext.debug = true;
    }

    public static void setReleaseMode() {
        prefs().edit().putBoolean("debug_mode", false).commit();
        AppContext.debug = false;
    }

    /**
     * 当前服务器环境：dev、debug、pre 或 release
     */
    static String getServer() {
        // Any value is returned as stored; a string other than dev, debug or pre makes all three
        // is...Server checks false, just as release does.
        return prefs().getString("server", getSetting("server", SERVER_RELEASE));
    }

    private static void useServer(String server) {
        // Committed at once: the switch dialog ends the process shortly after.
        prefs().edit().putString("server", server).commit();
    }

    public static boolean isDevServer() {
        return SERVER_DEV.equals(getServer());
    }

    public static boolean isDebugServer() {
        return SERVER_DEBUG.equals(getServer());
    }

    public static boolean isPreServer() {
        return SERVER_PRE.equals(getServer());
    }

    public static void useDevServer() {
        useServer(SERVER_DEV);
    }

    public static void useDebugServer() {
        useServer(SERVER_DEBUG);
    }

    public static void usePreServer() {
        useServer(SERVER_PRE);
    }

    public static void useReleaseServer() {
        useServer(SERVER_RELEASE);
    }

    public static String getChannelCode() {
        return getSetting("channel", DEFAULT_CHANNEL);
    }

    /**
     * 首发渠道
     */
    public static String getSubChannel() {
        return getSetting("sub_channel", "");
    }

    public static String getChannelFullString() {
        // The underscore is always added, e.g. code "official" and an empty sub-channel give
        // "official_".
        return getChannelCode() + "_" + getSubChannel();
    }

    public static boolean isDefaultChannel() {
        return DEFAULT_CHANNEL.equals(getChannelCode());
    }

    public static String getEnvDescription() {
        // Example: debug mode on the pre server gives "Debug - pre", then the HTTP URL, the socket
        // URL and the channel string, each on its own line.
        return (isDebugMode() ? "Debug" : "Release") + " - " + getServer()
                + "\n" + ServerEndpoint.HTTP_SERVER.getUrl()
                + "\n" + ServerEndpoint.SOCKET_SERVER.getUrl()
                + "\n" + getChannelFullString();
    }
}
