/*
 * Owns at most one SimpleExoPlayer, which load creates on demand and release drops, for playing a
 * single progressive HTTP video. The url, window index, position and play-when-ready flag are
 * stored in fields: release snapshots them, and a later load or reload builds a new player that
 * seeks back to the same spot. Player events for loading, state changes and errors are passed
 * straight to a PlayerListener. Those callbacks use the listener without a null check, so
 * setListener must be called before load.
 */
package com.calmevex.student4.ui.video;

import android.net.Uri;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.calmevex.student4.PDApplication;

public class ExoPlayerHolder implements PlaybackCallback, Player.EventListener {
    private SimpleExoPlayer player;
    private String url;
    private boolean playWhenReady;
    private long position;
    private int windowIndex;
    private PlayerListener listener;

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }


    /**
     * 获取播放器当前状态，无播放器时为空闲状态（1）
     */
    public int getPlaybackState() {
        // Returns 1 (idle) whenever no player exists, for example after release and before the
        // next load.
        return player != null ? player.getPlaybackState() : 1;
    }

    /**
     * 获取播放器
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * 重新播放
     */
    public void restart() {
        if (player != null) {
            position = 0;
            // Restart keeps the current window and seeks to position 0 once stopped, so the seek
            // doesn't buffer.
            windowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            // After stop the player has no prepared source and stays idle; the presenter's
            // restartPending path calls reload later to prepare it again from position 0.
            player.stop();
            player.seekTo(windowIndex, position);
        }
    }

    /**
     * 释放播放器
     */
    public void release() {
        if (player != null) {
            // Saves the position before the player is dropped so the next load can seek the new
            // player back to this window and position.
            position = player.getCurrentPosition();
            windowIndex = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            // The listener is detached before release so the dead player forwards no further
            // events; nulling the field makes getPlayer return null and lets load build a new
            // player.
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    /**
     * 加载播放链接
     */
    public void reload() {
        // Reuses the url and playWhenReady from the last load call, which restart and release
        // leave untouched.
        load(url, playWhenReady);
    }

    /**
     * 若准备播放，则启动播放器
     */
    public void playIfReady() {
        if (player != null) {
            int state = player.getPlaybackState();
            // State 3 is ready; in any other state this call changes nothing.
            if (state == 3) {
                player.setPlayWhenReady(true);
            }
        }
    }

    /**
     * 准备启动播放器
     */
    public void prepare() {
        if (player != null) {
            // Only stops the player, so it holds no active media until load or reload prepares a
            // source again; with no player it does nothing.
            player.stop();
        }
    }

    /**
     * 加载播放内容
     *
     * @param url           播放链接
     * @param playWhenReady 是否准备播放
     */
    public void load(String url, boolean playWhenReady) {
        this.url = url;
        this.playWhenReady = playWhenReady;
        // 创建播放器
        if (player == null) {
            // The player is built with the application context, so it is not tied to any one
            // activity.
            player = new SimpleExoPlayer.Builder(PDApplication.getApplication())
                    .setTrackSelector(new DefaultTrackSelector()).build();
            player.setPlayWhenReady(this.playWhenReady);
            player.addListener(this);
            // 恢复窗口进度
            player.seekTo(windowIndex, position);
        }
        // 准备资源
        MediaSource source = buildSource(Uri.parse(this.url));

        // Passing false for resetPosition and resetState keeps the seek made above, so a rebuilt
        // player resumes at the saved window and position instead of the start.
        player.prepare(source, false, false);
    }

    /**
     * 建立加载资源
     *
     * @param uri 播放链接
     */
    private MediaSource buildSource(Uri uri) {
        // A progressive source reads one media file over HTTP; the string given to the HTTP
        // factory is sent as the user agent.
        return new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("com.calmevex.student4")).createMediaSource(uri);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Loading changes go to the listener unchanged; PlaybackPresenter decides what to show.
        listener.onLoadingChanged(isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        listener.onPlayerError(error);
    }

    /**
     * Receives the three player events this holder forwards; PlaybackPresenter implements it.
     */
    interface PlayerListener {
        void onPlayerError(ExoPlaybackException error);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}
