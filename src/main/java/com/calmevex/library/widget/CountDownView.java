/*
 * Runs a self-reposting Runnable on the view's message queue. start() stores the offset and
 * schedules the first tick a second later, each tick queues the next one before calling the
 * listener, and stop() clears the running flag and the pending post. Leaving the window removes
 * the pending post but keeps running set, so attaching again picks the ticks up.
 */
package com.calmevex.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 倒计时文本：start 后每秒回调一次当前时间（本地时钟加上校正偏移），文本由监听者设置。
 */
public class CountDownView extends AppCompatTextView {

    private static final long INTERVAL = 1000L;

    /**
     * 每秒一次的回调，参数为校正后的当前时间戳（毫秒）
     */
    public interface CountDownListener {
        void onTick(long currentTime);
    }

    private CountDownListener listener;
    private long timeOffset;
    private boolean running;

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The next tick is queued before the listener runs, so a listener that calls stop()
            // also cancels that queued tick.
            postDelayed(this, INTERVAL);
            if (listener != null) {
                // For example, a local clock of 1,000,000 ms and an offset of +2500 give
                // 1,002,500.
                listener.onTick(System.currentTimeMillis() + timeOffset);
            }
        }
    };

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCountdownListener(CountDownListener listener) {
        this.listener = listener;
    }

    /**
     * 开始（或重新开始）每秒回调
     *
     * @param timeOffset 服务器时间减本地时间
     */
    public void start(long timeOffset) {
        this.timeOffset = timeOffset;
        // Removing the pending tick first keeps a restart from leaving two chains of ticks
        // running.
        removeCallbacks(tickTask);
        running = true;
        // The first tick comes one interval after start, not at once.
        postDelayed(tickTask, INTERVAL);
    }

    public void stop() {
        running = false;
        removeCallbacks(tickTask);
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 离开窗口时暂停的回调在回到窗口时继续
        if (running) {
            // Removes a tick that start() may have queued while detached, so only one chain runs
            // after reattaching.
            removeCallbacks(tickTask);
            postDelayed(tickTask, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // running stays true here; only stop() clears it.
        removeCallbacks(tickTask);
        super.onDetachedFromWindow();
    }
}
