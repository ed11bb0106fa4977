/*
 * Stand-in for the Agora RTC SDK's event handler (see RtcEngine, the stand-in engine): the callbacks
 * the engine reports, each empty until overridden, and the data types they carry.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** One speaker's volume (0-255); uid 0 is the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /** Channel statistics, in Kbps. */
    public static class RtcStats {
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
    }

    /** Statistics of one remote video stream; receivedBitrate in Kbps. */
    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
        public int receivedBitrate;
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    /** Quality 0 unknown, 1 excellent ... 6 down. */
    public void onLastmileQuality(int quality) {
    }

    public void onError(int err) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }
}
