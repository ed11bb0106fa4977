package app.rtc.engine;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import app.log.Logger;

import io.agora.rtc.Constants;
import io.agora.rtc.IAudioFrameObserver;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

/**
 * 声网音视频引擎：one per classroom. The local preview is made when the engine is created; a remote
 * user gets a view when joining. Students publish, other roles watch until their role is switched.
 * The server's mic and camera flags are "enabled" values: 1 on, 0 off. Without an engine (creation
 * failed) joins return an error and everything else does nothing.
 */
public class AgoraEngine {
    private final Application context;
    private final int userId;
    private final boolean isStudent;
    private final EngineEventListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RtcEngine rtcEngine;
    private String joinedChannel;

    /**
     * The channel is named again on join, where it is known.
     */
    public AgoraEngine(Application context, int userId, boolean isStudent, String channel, String appId, EngineEventListener listener) {
        this.context = context;
        this.userId = userId;
        this.isStudent = isStudent;
        this.listener = listener;
        try {
            rtcEngine = RtcEngine.create(context, appId, new EventHandler());
        } catch (Exception e) {
            Logger.log("---------------- 声网引擎创建失败: " + e.getMessage() + " ----------------");
            return;
        }
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        rtcEngine.setClientRole(isStudent ? Constants.CLIENT_ROLE_BROADCASTER : Constants.CLIENT_ROLE_AUDIENCE);
        rtcEngine.enableVideo();
        rtcEngine.enableAudioVolumeIndication(500, 3);
        // The speech evaluator takes 16 kHz mono.
        rtcEngine.setRecordingAudioFrameParameters(16000, 1, Constants.RAW_AUDIO_FRAME_OP_MODE_READ_ONLY, 1024);
        rtcEngine.registerAudioFrameObserver(new RecordObserver());
        SurfaceView localView = RtcEngine.CreateRendererView(context);
        rtcEngine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        if (rtcEngine.startPreview() == 0) {
            listener.onLocalViewReady(localView);
        } else {
            listener.onPreviewFailed();
        }
    }

    public int joinChannel(String channel) {
        return joinChannelWithRole(channel, isStudent);
    }

    /**
     * Joined to that channel already (a login handled again, a seat given later), only the role
     * changes.
     */
    public int joinChannelWithRole(String channel, boolean publish) {
        if (rtcEngine == null) {
            return -Constants.ERR_NOT_INITIALIZED;
        }
        switchRole(publish);
        if (channel != null && channel.equals(joinedChannel)) {
            return 0;
        }
        int result = rtcEngine.joinChannel(null, channel, "", userId);
        if (result == 0) {
            joinedChannel = channel;
        }
        return result;
    }

    public void switchRole(boolean publish) {
        if (rtcEngine != null) {
            rtcEngine.setClientRole(publish ? Constants.CLIENT_ROLE_BROADCASTER : Constants.CLIENT_ROLE_AUDIENCE);
        }
    }

    public void muteLocalAudio(int enabled) {
        if (rtcEngine != null) {
            rtcEngine.muteLocalAudioStream(enabled == 0);
        }
    }

    public void muteLocalVideo(int enabled) {
        if (rtcEngine != null) {
            rtcEngine.muteLocalVideoStream(enabled == 0);
        }
    }

    /**
     * Both the audio and the video of that user.
     */
    public void muteRemote(int uid, boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.muteRemoteAudioStream(uid, mute);
            rtcEngine.muteRemoteVideoStream(uid, mute);
        }
    }

    public void muteRemoteAudio(int uid, boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.muteRemoteAudioStream(uid, mute);
        }
    }

    /**
     * A short pause of the microphone that leaves the mic flag set by the server as it is.
     */
    public void muteMicrophone(boolean mute) {
        if (rtcEngine != null) {
            rtcEngine.adjustRecordingSignalVolume(mute ? 0 : 100);
        }
    }

    /**
     * 0-400, 100 is the original volume.
     */
    public void setPlaybackVolume(int volume) {
        if (rtcEngine != null) {
            rtcEngine.adjustPlaybackSignalVolume(volume);
        }
    }

    /**
     * Turns local capture off or back on, keeping the channel and the mute flags.
     */
    public void setActive(boolean active) {
        if (rtcEngine != null) {
            rtcEngine.enableLocalAudio(active);
            rtcEngine.enableLocalVideo(active);
        }
    }

    public void enableLastmileTest() {
        if (rtcEngine != null) {
            rtcEngine.enableLastmileTest();
        }
    }

    public void disableLastmileTest() {
        if (rtcEngine != null) {
            rtcEngine.disableLastmileTest();
        }
    }

    /**
     * Leaves the channel; a later join enters it again.
     */
    public void stopPush() {
        joinedChannel = null;
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
        }
    }

    public void destroy() {
        stopPush();
        if (rtcEngine != null) {
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }

    /**
     * Views are made on the main thread.
     */
    private void showRemoteView(final int uid) {
        mainHandler.post(() -> {
            if (rtcEngine == null) {
                return;
            }
            SurfaceView remoteView = RtcEngine.CreateRendererView(context);
            rtcEngine.setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            listener.onRemoteViewReady(uid, remoteView);
        });
    }

    private class EventHandler extends IRtcEngineEventHandler {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Logger.log("---------------- 声网 onJoinChannelSuccess: " + channel + " " + uid + " ----------------");
            listener.onJoinSuccess(uid);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            listener.onUserJoined(uid);
            showRemoteView(uid);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            listener.onUserOffline(uid);
        }

        @Override
        public void onLastmileQuality(int quality) {
            listener.onLastmileQuality(quality);
        }

        @Override
        public void onError(int err) {
            listener.onError(err);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            listener.onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            listener.onAudioVolume(speakers, totalVolume);
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            listener.onRtcStats(stats);
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            listener.onRemoteVideoStats(stats.uid, stats.width, stats.height, stats.receivedBitrate);
        }
    }

    private class RecordObserver implements IAudioFrameObserver {
        @Override
        public boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
            listener.onRecordFrame(samples);
            return true;
        }
    }
}
