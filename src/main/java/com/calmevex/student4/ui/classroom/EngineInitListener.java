/*
 * Receives the evaluation engine's initialization result and records it in
 * presenter.recordServiceBound, which is set true only on success. Success and failure each show a
 * debug toast and write a log line. Failure is also reported as an operation.
 */
package com.calmevex.student4.ui.classroom;

import app.log.Logger;
import app.util.ToastUtils;
import com.calmevex.student4.util.LogReporter;
import com.tt.listener.OnInitEngineListener;

/**
 * 评测引擎初始化回调
 */
class EngineInitListener implements OnInitEngineListener {
    final ClassroomPresenter presenter;

    EngineInitListener(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onInitEngineSuccess() {
        presenter.recordServiceBound = true;
        ToastUtils.showDebugToast("评测引擎启动成功！");
        Logger.log("---------------- 评测引擎启动成功 ----------------");
    }

    @Override
    public void onInitEngineFailed() {
        // Failure is reported under category 7, code 5, the same values EngineInitTask uses when
        // initEngine throws.
        presenter.recordServiceBound = false;
        ToastUtils.showDebugToast("评测引擎启动失败！");
        Logger.log("---------------- 评测引擎启动失败 ----------------");
//                            init engine failed
        LogReporter.reportOperation(7, 5, "评测引擎启动失败");
    }

    @Override
    public void onStartInitEngine() {

    }
}
