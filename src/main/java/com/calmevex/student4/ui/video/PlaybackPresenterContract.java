package com.calmevex.student4.ui.video;

import com.google.android.exoplayer2.Player;

/**
 * What PlaybackActivity asks of its presenter: its lifecycle, network changes, clicks, retries
 * and play/pause presses.
 */
public interface PlaybackPresenterContract {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    /**
     * @param type 网络类型（0 无网络，1 WiFi，2 移动网络）
     */
    void onNetworkTypeChanged(int type);

    void onViewClicked(int id);

    /**
     * 重新加载视频
     */
    void retryPlayback();

    /**
     * A play or pause press that the control dispatcher has already applied to the player.
     */
    void dispatchSetPlayWhenReady(Player player, boolean playWhenReady);
}
