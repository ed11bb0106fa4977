/*
 * Holds one process-wide Context, set once by init() and returned by three equal getters, each of
 * which gives null before init() has run.
 */
package com.base.app;

import android.content.Context;

/**
 * 全局 Context 持有者，由 Application 在启动时设置
 */
public class AppContext {
    /**
     * 调试模式
     */
    public static boolean debug;
    /**
     * 护眼遮罩的颜色档位
     */
    public static boolean colorMode;

    private static Context context;

    public static void init(Context ctx) {
        // Prefers the application context so no activity is held; it falls back to ctx only if
        // that call returns null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }
}
