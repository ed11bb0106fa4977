/*
 * Keeps one native SkEgn handle per process and drives it through a fixed order of calls:
 * initEngine builds a JSON config and creates the handle, start opens a session with JSON
 * parameters, write feeds audio, stop ends the session and release deletes the handle. Progress
 * reaches the caller as numbered messages sent to a handler built around EngineMessageHandler: 1
 * when init begins, 2 or 3 after it, and 5 when a session opens. Native results arrive through
 * EngineResultCallback.
 */
package com.calmevex.student4.util;

import android.content.Context;
import android.os.Handler;

import com.tt.SkEgn;
import com.tt.listener.OnInitEngineListener;
import com.tt.listener.OnRecordListener;
import com.tt.setting.EngineSetting;
import com.tt.setting.RecordSetting;
import com.tt.util.HandlerUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;

/**
 * 语音评测引擎（云端评测）。音频不由引擎自己录制，调用方通过 write/pushFrame 送入 PCM 数据。
 * 结果经 EngineResultCallback 转成消息，由 EngineMessageHandler 在主线程回调监听。
 */
public class RecordEngine {

    /**
     * Created lazily by getInstance; the first caller's context is the one kept.
     */
    private static RecordEngine instance;

    private final Context context;
    private final SkEgn.skegn_callback callback = new EngineResultCallback(this);
    /**
     * Zero means no engine exists; start checks this, and release resets it.
     */
    private long engine;
    /**
     * Stored by initEngine and sent as app.userId in each session's parameters.
     */
    private String userId = "";

    boolean engineReady;
    Handler handler;
    OnInitEngineListener initListener;
    OnRecordListener recordListener;
    JSONObject vadResult;

    private RecordEngine(Context context) {
        // The application context is kept when available, so the singleton does not hold on to an
        // Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized RecordEngine getInstance(Context context) {
        if (instance == null) {
            instance = new RecordEngine(context);
        }
        return instance;
    }

    /**
     * Creates the engine (a previous one is deleted); the listener hears start, then success or
     * failure, on the main thread.
     */
    public synchronized void initEngine(String appKey, String secretKey, String userId, EngineSetting setting,
                                        OnInitEngineListener listener) {
        initListener = listener;
        // A new handler is built on each init, wrapping an EngineMessageHandler bound to this
        // engine.
        handler = HandlerUtils.getInstance().getUIHandlerCB(new EngineMessageHandler(this));
        // Sent before any engine work, so the listener hears the start before success or failure.
        handler.sendEmptyMessage(1);
        // Deletes any previous engine first; if skegn_new then returns 0, no engine is left.
        release();
        this.userId = userId;
        JSONObject cfg = new JSONObject();
        try {
            cfg.put("appKey", appKey);
            cfg.put("secretKey", secretKey);
            JSONObject vad = new JSONObject();
            vad.put("enable", setting.isVADEnabled() ? 1 : 0);
            vad.put("seek", setting.getVadSeek());
            cfg.put("vad", vad);
            JSONObject cloud = new JSONObject();
            cloud.put("server", setting.getServerAddress());
            cloud.put("connectTimeout", setting.getConnectTimeout());
            cloud.put("serverTimeout", setting.getServerTimeout());
            cfg.put("cloud", cloud);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        engine = SkEgn.skegn_new(cfg.toString(), context);
        // 2 when skegn_new returned a non-zero handle, 3 when it returned 0.
        handler.sendEmptyMessage(engine != 0 ? 2 : 3);
    }

    public void start(String appKey, String secretKey, String userId, EngineSetting setting,
                      OnInitEngineListener listener) {
        initEngine(appKey, secretKey, userId, setting, listener);
    }

    /**
     * Opens an evaluation session; the listener hears onRecordStart, the volume updates and the
     * result. Nothing happens before the engine exists.
     */
    public synchronized void start(RecordSetting setting, OnRecordListener listener) {
        // The listener is stored even when there is no engine and the session is not opened.
        recordListener = listener;
        if (engine == 0) {
            Logger.print("RecordEngine start without engine");
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("coreProvideType", "cloud");
            params.put("app", new JSONObject().put("userId", userId));
            JSONObject audio = new JSONObject();
            audio.put("audioType", setting.getAudioType());
            audio.put("sampleRate", setting.getSampleRate());
            audio.put("channel", setting.getChannel());
            // Fixed at 2 bytes per sample, which matches the 16-bit PCM that write expects.
            audio.put("sampleBytes", 2);
            params.put("audio", audio);
            JSONObject request = new JSONObject();
            request.put("coreType", setting.getCoreType());
            // An align.eval core is given reference audio; every other core type is given
            // reference text.
            if ("align.eval".equals(setting.getCoreType())) {
                request.put("refAudio", setting.getRefAudio());
            } else {
                request.put("refText", setting.getRefText());
            }
            request.put("scale", setting.getScale());
            request.put("precision", setting.getPrecision());
            request.put("agegroup", setting.getAgegroup());
            params.put("request", request);
            params.put("soundIntensityEnable", setting.isNeedSoundIntensity() ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A return of -1 is only logged; no message is sent, so the listener hears nothing about
        // the failure.
        if (SkEgn.skegn_start(engine, params.toString(), new byte[64], callback, context) == -1) {
            Logger.print("skegn_start failed");
        } else if (handler != null) {
            // Message 5 is sent only after initEngine has created a handler.
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * 送入录音数据（16 位 PCM）
     */
    public void write(byte[] data, int size) {
        SkEgn.skegn_feed(engine, data, size);
    }

    public void pushFrame(byte[] data, int size) {
        // Same as write, under another name.
        write(data, size);
    }

    /**
     * Ends the session; its result follows through the record listener.
     */
    public void stop() {
        SkEgn.skegn_stop(engine);
    }

    public synchronized void release() {
        // Skipped when there is no engine, so release can be called repeatedly; engineReady is
        // cleared either way.
        if (engine != 0) {
            SkEgn.skegn_delete(engine);
            engine = 0;
        }
        engineReady = false;
    }
}
