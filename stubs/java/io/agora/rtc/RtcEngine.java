/*
 * Stand-in for the Agora RTC engine (io.agora.rtc). The real SDK is a device and video service whose
 * native libraries don't load here, so this is not an RTC implementation: no audio or video is
 * captured, sent or received. It keeps the state the app drives (channel, client role, mutes, volumes,
 * last-mile test, video canvases) and reports events to the handler on the main thread, as the SDK
 * does: joining reports onJoinChannelSuccess with the uid, the local preview is a plain SurfaceView,
 * and while the last-mile test runs it reports the current quality every 2 s.
 * What the SDK would receive or measure comes from the simulate* methods, which a test or the
 * classroom server stand-in calls: remote users joining and leaving, volume reports, network quality
 * (uid 0's also sets what the last-mile test reports), statistics and errors.
 * They act on the engine of the moment and only while it is in a channel.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RtcEngine {
    private static RtcEngine instance;
    private static int lastmileQuality = Constants.QUALITY_EXCELLENT;

    private final IRtcEngineEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable lastmileTick = this::reportLastmile;
    private final Set<Integer> remoteUsers = new HashSet<>();
    private final Set<Integer> mutedRemoteAudio = new HashSet<>();
    private final Set<Integer> mutedRemoteVideo = new HashSet<>();
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private String channel;
    private int uid;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean videoEnabled;
    private boolean previewing;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled = true;
    private int playbackVolume = 100;
    private int recordingVolume = 100;
    private int volumeInterval;
    private VideoCanvas localCanvas;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * One engine at a time, as with the SDK: a second call returns the same engine.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.isEmpty()) {
            throw new Exception("Failed to initialize the RTC engine: context or app id missing");
        }
        if (instance == null) {
            instance = new RtcEngine(handler);
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance.disableLastmileTest();
            instance = null;
        }
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        if (role != Constants.CLIENT_ROLE_BROADCASTER && role != Constants.CLIENT_ROLE_AUDIENCE) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        clientRole = role;
        return 0;
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    /**
     * An interval of 0 or less turns the volume reports off.
     */
    public int enableAudioVolumeIndication(int interval, int smooth) {
        volumeInterval = interval;
        return 0;
    }

    public int setRecordingAudioFrameParameters(int sampleRate, int channels, int mode, int samplesPerCall) {
        return 0;
    }

    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null || canvas.uid == 0) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    /**
     * Needs video enabled and a local canvas with a view.
     */
    public int startPreview() {
        if (!videoEnabled || localCanvas == null || localCanvas.view == null) {
            return -1;
        }
        previewing = true;
        return 0;
    }

    /**
     * Uid 0 lets the engine pick one. Joining again before leaving is rejected.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channelName == null || channelName.isEmpty()) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return -Constants.ERR_JOIN_CHANNEL_REJECTED;
        }
        channel = channelName;
        uid = optionalUid != 0 ? optionalUid : (int) (System.nanoTime() & 0x7fffffff) | 1;
        final String joined = channel;
        final int joinedUid = uid;
        mainHandler.post(() -> handler.onJoinChannelSuccess(joined, joinedUid, 0));
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        remoteUsers.clear();
        remoteCanvases.clear();
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int muteRemoteAudioStream(int uid, boolean muted) {
        return mute(mutedRemoteAudio, uid, muted);
    }

    public int muteRemoteVideoStream(int uid, boolean muted) {
        return mute(mutedRemoteVideo, uid, muted);
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    /** 0-400, 100 is the original volume. */
    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        playbackVolume = volume;
        return 0;
    }

    /** 0-400, 100 is the original volume. */
    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -Constants.ERR_INVALID_ARGUMENT;
        }
        recordingVolume = volume;
        return 0;
    }

    public int enableLastmileTest() {
        mainHandler.removeCallbacks(lastmileTick);
        mainHandler.postDelayed(lastmileTick, 2000);
        return 0;
    }

    public int disableLastmileTest() {
        mainHandler.removeCallbacks(lastmileTick);
        return 0;
    }

    private void reportLastmile() {
        handler.onLastmileQuality(lastmileQuality);
        mainHandler.postDelayed(lastmileTick, 2000);
    }

    private static int mute(Set<Integer> muted, int uid, boolean mute) {
        if (mute) {
            muted.add(uid);
        } else {
            muted.remove(uid);
        }
        return 0;
    }

    // State, for whoever simulates the other side.

    public String getChannel() {
        return channel;
    }

    public int getUid() {
        return uid;
    }

    public int getClientRole() {
        return clientRole;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /** True when the local audio goes out: enabled, not muted and recorded above volume 0. */
    public boolean isSendingAudio() {
        return channel != null && clientRole == Constants.CLIENT_ROLE_BROADCASTER && localAudioEnabled && !localAudioMuted && recordingVolume > 0;
    }

    public boolean isSendingVideo() {
        return channel != null && clientRole == Constants.CLIENT_ROLE_BROADCASTER && localVideoEnabled && !localVideoMuted;
    }

    public boolean isRemoteAudioMuted(int uid) {
        return mutedRemoteAudio.contains(uid);
    }

    public boolean isRemoteVideoMuted(int uid) {
        return mutedRemoteVideo.contains(uid);
    }

    public VideoCanvas getRemoteCanvas(int uid) {
        return remoteCanvases.get(uid);
    }

    public int getPlaybackVolume() {
        return playbackVolume;
    }

    // The other side of the channel.

    public static synchronized RtcEngine getInstance() {
        return instance;
    }

    private static RtcEngine joined() {
        RtcEngine engine = getInstance();
        return engine != null && engine.channel != null ? engine : null;
    }

    public static void simulateUserJoined(final int uid) {
        final RtcEngine engine = joined();
        if (engine != null && uid != engine.uid && engine.remoteUsers.add(uid)) {
            engine.mainHandler.post(() -> engine.handler.onUserJoined(uid, 0));
        }
    }

    public static void simulateUserOffline(final int uid) {
        final RtcEngine engine = joined();
        if (engine != null && engine.remoteUsers.remove(uid)) {
            engine.remoteCanvases.remove(uid);
            engine.mainHandler.post(() -> engine.handler.onUserOffline(uid, Constants.USER_OFFLINE_QUIT));
        }
    }

    /**
     * Reported only while volume indication is on.
     */
    public static void simulateAudioVolume(final IRtcEngineEventHandler.AudioVolumeInfo[] speakers, final int totalVolume) {
        final RtcEngine engine = joined();
        if (engine != null && engine.volumeInterval > 0) {
            engine.mainHandler.post(() -> engine.handler.onAudioVolumeIndication(speakers, totalVolume));
        }
    }

    public static void simulateNetworkQuality(final int uid, final int txQuality, final int rxQuality) {
        if (uid == 0) {
            lastmileQuality = Math.max(txQuality, rxQuality);
        }
        final RtcEngine engine = joined();
        if (engine != null) {
            engine.mainHandler.post(() -> engine.handler.onNetworkQuality(uid, txQuality, rxQuality));
        }
    }

    public static void simulateRtcStats(int txVideoKBitRate, int rxVideoKBitRate) {
        final RtcEngine engine = joined();
        if (engine != null) {
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.txVideoKBitRate = txVideoKBitRate;
            stats.rxVideoKBitRate = rxVideoKBitRate;
            engine.mainHandler.post(() -> engine.handler.onRtcStats(stats));
        }
    }

    public static void simulateRemoteVideoStats(int uid, int width, int height, int receivedBitrate) {
        final RtcEngine engine = joined();
        if (engine != null && engine.remoteUsers.contains(uid)) {
            final IRtcEngineEventHandler.RemoteVideoStats stats = new IRtcEngineEventHandler.RemoteVideoStats();
            stats.uid = uid;
            stats.width = width;
            stats.height = height;
            stats.receivedBitrate = receivedBitrate;
            engine.mainHandler.post(() -> engine.handler.onRemoteVideoStats(stats));
        }
    }

    public static void simulateError(final int err) {
        final RtcEngine engine = getInstance();
        if (engine != null) {
            engine.mainHandler.post(() -> engine.handler.onError(err));
        }
    }
}
