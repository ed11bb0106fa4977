/*
 * Turns numbered messages from the speech engine callbacks into listener calls on the owning
 * RecordEngine. Codes 1 to 3 report engine start-up and set engineReady on success or failure.
 * Codes 5 to 7 report recording start, live voice-activity and loudness, and the final result
 * text. Any other code is ignored, and each listener call is skipped when that listener is null.
 */
package com.calmevex.student4.util;

import android.os.Bundle;
import android.os.Message;

import com.tt.util.HandlerUtils;

import app.log.Logger;

class EngineMessageHandler implements HandlerUtils.HandlerDispose {
    
    final RecordEngine owner;
    
    EngineMessageHandler(RecordEngine RecordEngine) {
        owner = RecordEngine;
    }
    
    @Override
    public void handleMessage(Message message) {
        
        switch (message.what) {
            case 1:
                if (owner.initListener != null) {
                    owner.initListener.onStartInitEngine();
                    Logger.print("引擎开始初始化");
                    return;
                }
                return;
            case 2:
                // The ready flag is set before the listener check, so the engine state stays right
                // even when no listener is registered.
                owner.engineReady = true;
                if (owner.initListener != null) {
                    owner.initListener.onInitEngineSuccess();
                    Logger.print("引擎开始初始化成功");
                    return;
                }
                return;
            case 3:
                owner.engineReady = false;
                if (owner.initListener != null) {
                    owner.initListener.onInitEngineFailed();
                    Logger.print("引擎开始初始化失败");
                    return;
                }
                return;
            case 5:
                Logger.print("SkEgnManager.CODE_RECORD_START");
                if (owner.recordListener != null) {
                    owner.recordListener.onRecordStart();
                    return;
                }
                return;
            case 6:
                Bundle data = message.getData();
                if (data != null) {
                    // Bundle.getInt gives 0 for an absent key; EngineResultCallback fills both
                    // keys whenever it sends code 6.
                    int vadStatus = data.getInt("vad_status");
                    int soundIntensity = data.getInt("sound_intensity");
                    if (owner.recordListener != null) {
                        owner.recordListener.onRecording(vadStatus, soundIntensity);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                Logger.print("SkEgnManager.CODE_RECORD_END");
                if (owner.recordListener != null) {
                    // obj holds the raw result text that EngineResultCallback attaches to code 7.
                    owner.recordListener.onRecordEnd((String) message.obj);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
