/*
 * Passes recording engine callbacks to the activity. Start resets retryCount and starts the
 * timers, end hands the result string to handleRecordResult, and progress states manage message
 * 200 on timeoutHandler.
 */
package com.calmevex.student4.ui.homework;

import app.log.Logger;

import com.tt.listener.OnRecordListener;

/**
 * RecordingListener - 录制状态回调
 */
class RecordingListener implements OnRecordListener {
    final ReviewDetailActivity activity;

    RecordingListener(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecordEnd(String result) {
        Logger.log("---> 结束录制", new Object[0]);
        activity.handleRecordResult(result);
    }

    @Override
    public void onRecordStart() {
        Logger.log("---> 开始录制", new Object[0]);
        activity.retryCount = 0;
        activity.startTimers();
    }

    @Override
    public void onRecording(int state, int p1) {
        // States 1 and 2 both cancel any pending message 200. State 2 then sends it again with no
        // delay, but only when maxAfterVadTime is positive.
        if (state == 1) {
            activity.timeoutHandler.removeMessages(200);
        }
        if (state == 2) {
            activity.timeoutHandler.removeMessages(200);
            if (activity.maxAfterVadTime > 0) {
                activity.timeoutHandler.sendEmptyMessageDelayed(200, 0L);
            }
        }
        // After every progress callback, retryCount holds the last state received; for example, a
        // state 2 callback leaves it at 2.
        activity.retryCount = state;
    }
}
