/*
 * Runnable that shows the layout's countdown bar full at the given maximum. It then sends that
 * value to the layout's handler as message 111 after 50 ms, and the handler takes the bar from
 * there.
 */
package com.calmevex.student4.ui.classroom;

import android.os.Message;
import android.view.View;

import com.calmevex.student4.R;

class ProgressUpdateTask implements Runnable {
    final RoomLayoutImp layout;
    final int progress;

    ProgressUpdateTask(RoomLayoutImp layout, int progress) {
        this.layout = layout;
        this.progress = progress;
    }

    @Override
    public void run() {
        layout.countDownBar.setVisibility(View.VISIBLE);
        // Max and progress are set to the same value so the bar starts full.
        layout.countDownBar.setMax(progress);
        layout.countDownBar.setProgress(progress);
        layout.countDownBar.setProgressDrawable(layout.getContext().getResources().getDrawable(R.drawable
                .classroom_progress_drawable));
        Message msg = layout.handler.obtainMessage(111);
        msg.arg1 = progress;
        layout.handler.sendMessageDelayed(msg, 50);
    }
}
