/*
 * Runnable that configures the engine settings, stores them on the presenter and starts the
 * evaluation recording engine. The app and secret keys come from string resources, and the result
 * arrives through presenter.initEngineListener. If initEngine throws, this task applies the same
 * flag, toast, log and report as the listener's failure path.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.PDApplication;
import com.calmevex.student4.R;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.RecordEngine;
import app.util.ToastUtils;
import app.log.Logger;
import com.tt.setting.EngineSetting;

/**
 * 初始化录音引擎
 */
class EngineInitTask implements Runnable {
    final ClassroomPresenter presenter;

    EngineInitTask(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {

        // The settings are stored on the presenter before they are passed to initEngine, so both
        // hold the same instance.
        presenter.engineSetting = EngineSetting.getInstance(PDApplication.getApplication());
        // Online provisioning is both turned on and marked as needing an update before the engine
        // starts.
        presenter.engineSetting.setNeedUpdateOnlineProvision(true)
                .setUseOnlineProvision(true);
        try {
            // initEngineListener is read from the presenter at run time, so it must be set before
            // this task runs.
            RecordEngine.getInstance(PDApplication.getApplication()).initEngine(PDApplication
                            .getApplication().getString(R.string.sheng_tong_app_key),
                    PDApplication
                            .getApplication().getString(R.string.sheng_tong_secret_key), ""
                    , presenter.engineSetting, presenter.initEngineListener);
        } catch (Exception e) {
            presenter.recordServiceBound = false;
            ToastUtils.showDebugToast("评测引擎启动失败！");
            Logger.log("---------------- 评测引擎启动失败 ----------------");
//                            init engine failed
            LogReporter.reportOperation(7, 5, "评测引擎启动失败");
        }
    }
}
