package com.calmevex.student4.ui.video;

import android.net.Uri;

import com.google.android.exoplayer2.Q;
import com.google.android.exoplayer2.ba;
import com.google.android.exoplayer2.g.o;
import com.google.android.exoplayer2.source.s;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.x;
import com.google.android.exoplayer2.z;
import com.calmevex.student4.PDApplication;

/**
 * Holds at most one player. release stores the window, position and playWhenReady so the next load
 * resumes there.
 */
public class ExoPlayerHolder implements PlaybackCallback, Q.c_2 {
    private ba player;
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
        return player != null ? player.getPlaybackState() : 1;
    }

    /**
     * 获取播放器
     */
    public ba getPlayer() {
        return player;
    }

    /**
     * 重新播放
     */
    public void restart() {
        if (player != null) {
            position = 0;
            // Restart keeps the current window and seeks to position 0.
            windowIndex = player.h();
            playWhenReady = player.d();
            player.a(windowIndex, position);
            player.y();
        }
    }

    /**
     * 释放播放器
     */
    public void release() {
        if (player != null) {
            position = player.getCurrentPosition();
            windowIndex = player.h();
            playWhenReady = player.d();
            // The listener is removed before release, so a released player sends no more callbacks
            // here.
            player.b(this);
            player.z();
            player = null;
        }
    }

    /**
     * 加载播放链接
     */
    public void reload() {
        // Reuses the url and playWhenReady from the last load, restart or release.
        load(url, playWhenReady);
    }

    /**
     * 若准备播放，则启动播放器
     */
    public void playIfReady() {
        if (player != null) {
            int state = player.getPlaybackState();
            if (state == 3) {
                player.c(true);
            }
        }
    }

    /**
     * 准备启动播放器
     */
    public void prepare() {
        if (player != null) {
            player.y();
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
            // A new player is built only when none exists; an existing player keeps its position
            // and just receives the new source.
            player = z.a(PDApplication.getApplication(), new DefaultTrackSelector());
            player.c(this.playWhenReady);
            player.a(this);
            // 恢复窗口进度
            player.a(windowIndex, position);
        }
        // 准备资源
        com.google.android.exoplayer2.source.p source = buildSource(Uri.parse(this.url));

        player.a(source, false, false);
    }

    /**
     * 建立加载资源
     *
     * @param uri 播放链接
     */
    private com.google.android.exoplayer2.source.p buildSource(Uri uri) {
        return new s.a_2(new o("com.calmevex.student4")).a(uri);
    }

    @Override
    public void a(boolean isLoading) {
        // setListener must run before load, since these callbacks use listener without a null
        // check.
        listener.onLoadingChanged(isLoading);
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        listener.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void a(x error) {
        listener.onPlayerError(error);
    }

    interface PlayerListener {
        void onPlayerError(x error);

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}
