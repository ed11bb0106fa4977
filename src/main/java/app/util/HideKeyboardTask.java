/*
 * A one-shot TimerTask scheduled by AppUtils.toggleSoftInputDelayed. It holds the context and the
 * Timer that runs it, cancels that Timer, then toggles the soft keyboard, showing it if hidden and
 * hiding it if shown.
 */
package app.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

final class HideKeyboardTask extends TimerTask {
    final Context context;
    final Timer timer;

    HideKeyboardTask(Context context, Timer timer) {
        this.context = context;
        this.timer = timer;
    }

    @Override
    public void run() {
        // The task runs once; cancelling its timer lets the timer's thread end after this run.
        timer.cancel();
        Context context = this.context;
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS keeps this toggle from hiding a keyboard the user opened explicitly.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
