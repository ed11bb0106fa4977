/*
 * Stand-in for the DToast library (not served): a toast with a custom view and gravity, shown
 * through android.widget.Toast on the main thread from whichever thread it is asked for.
 */
package com.dovar.dtoast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public class DToast {

    private final Context context;
    private View view;
    private int gravity = -1;

    private DToast(Context context) {
        this.context = context;
    }

    public static DToast make(Context context) {
        return new DToast(context);
    }

    public DToast setView(View view) {
        this.view = view;
        return this;
    }

    public DToast setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public void show() {
        show(Toast.LENGTH_SHORT);
    }

    public void showLong() {
        show(Toast.LENGTH_LONG);
    }

    private void show(final int duration) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(context);
                toast.setView(view);
                if (gravity != -1) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.setDuration(duration);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
