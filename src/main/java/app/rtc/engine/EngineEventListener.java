package app.rtc.engine;

import android.view.SurfaceView;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 声网事件回调。AgoraEngine reports the engine's events here; video views arrive on the main thread.
 */
public interface EngineEventListener {
    void onJoinSuccess(int uid);

    void onUserJoined(int uid);

    void onUserOffline(int uid);

    void onLocalViewReady(SurfaceView surfaceView);

    void onRemoteViewReady(int uid, SurfaceView surfaceView);

    void onLastmileQuality(int quality);

    void onError(int error);

    void onPreviewFailed();

    void onNetworkQuality(int uid, int txQuality, int rxQuality);

    void onAudioVolume(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfo, int totalVolume);

    /**
     * Recorded 16-bit mono PCM at 16 kHz, for speech evaluation.
     */
    void onRecordFrame(byte[] data);

    void onRtcStats(IRtcEngineEventHandler.RtcStats stats);

    void onRemoteVideoStats(int uid, int width, int height, int rxKBitRate);
}
