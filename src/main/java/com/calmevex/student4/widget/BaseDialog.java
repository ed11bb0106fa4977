/*
 * Base for the app's dialogs: it passes the theme to Dialog and gives each instance a Handler on
 * the main looper, so subclasses can post UI work from other threads.
 */
package com.calmevex.student4.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * 对话框基类，带一个主线程 Handler
 */
public class BaseDialog extends Dialog {

    public final Handler handler = new Handler(Looper.getMainLooper());

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
