/*
 * Sets up the shared EngineSetting and starts RecordEngine with the app and secret keys taken from
 * string resources. The activity's initListener is passed in, so the engine's outcome arrives in
 * EngineInitListener. If start throws an exception synchronously, it is handled here exactly like
 * an asynchronous init failure.
 */
package com.calmevex.student4.ui.homework;

import app.util.ToastUtils;

import com.calmevex.student4.PDApplication;
import com.calmevex.student4.R;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.util.RecordEngine;
import com.tt.setting.EngineSetting;

/**
 * EngineStartRunnable - 初始化语音评测引擎
 * 职责: 配置 EngineSetting 并启动 RecordEngine
 */
class EngineStartRunnable implements Runnable {
    final ReviewDetailActivity activity;

    EngineStartRunnable(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        EngineSetting setting = EngineSetting.getInstance(PDApplication.getApplication());
        setting.setNeedUpdateOnlineProvision(true)
                .setUseOnlineProvision(true);
        // VAD is switched on only when maxAfterVadTime is positive, and the seek value is that
        // number times 100; for example, 30 becomes 3000. A zero or negative value leaves the VAD
        // setting as it was.
        if (activity.maxAfterVadTime > 0) {
            setting.setVADEnabled(true).setVadSeek(activity.maxAfterVadTime * 100);
        }
        try {
            RecordEngine.getInstance(PDApplication.getApplication())
                    .start(PDApplication.getApplication().getString(R.string.sheng_tong_app_key),
                            PDApplication.getApplication().getString(R.string.sheng_tong_secret_key),
                            "", setting, activity.initListener);
        } catch (Exception e) {
            activity.engineReady = false;
            ToastUtils.showDebugToast("评测引擎启动失败");
            LogReporter.reportOperation(8, 5, "评测引擎启动失败_" + activity.sessionTag);
        }
    }
}
