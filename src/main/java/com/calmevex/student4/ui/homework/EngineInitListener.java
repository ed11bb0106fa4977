/*
 * Records whether the evaluation engine started by setting activity.engineReady, and reports the
 * outcome together with the session tag. The start-of-init callback is ignored.
 */
package com.calmevex.student4.ui.homework;

import com.calmevex.student4.util.LogReporter;
import com.tt.listener.OnInitEngineListener;

import app.util.ToastUtils;

/**
 * EngineInitListener - 评测引擎初始化回调
 */
class EngineInitListener implements OnInitEngineListener {
    final ReviewDetailActivity activity;

    EngineInitListener(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInitEngineFailed() {
        // This failure path matches the catch block in EngineStartRunnable: the flag is cleared, a
        // debug toast is shown and the report uses second argument 5.
        activity.engineReady = false;
        ToastUtils.showDebugToast("评测引擎启动失败");
        LogReporter.reportOperation(8, 5, "评测引擎启动失败_" + activity.sessionTag);
    }

    @Override
    public void onInitEngineSuccess() {
        activity.engineReady = true;
        // Success is reported with second argument 0, and failure with 5.
        LogReporter.reportOperation(8, 0, "评测引擎启动成功_" + activity.sessionTag);
    }

    @Override
    public void onStartInitEngine() {
    }
}
