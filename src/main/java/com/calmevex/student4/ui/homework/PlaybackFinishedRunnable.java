/*
 * Tells the loaded page that playback of one audio id has finished. It does this by calling
 * webapi.homeworkPlaybackFinished in the WebView with the id as a single-quoted string.
 */
package com.calmevex.student4.ui.homework;

import android.os.Build;

/**
 * PlaybackFinishedRunnable - 通知网页播放完成
 */
class PlaybackFinishedRunnable implements Runnable {
    final ReviewDetailActivity activity;
    final String audioId;

    PlaybackFinishedRunnable(ReviewDetailActivity activity, String audioId) {
        this.activity = activity;
        this.audioId = audioId;
    }

    @Override
    public void run() {
        // evaluateJavascript is available from API 19. Older versions instead load a javascript:
        // URL, which runs the same call but returns no result.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.webView.evaluateJavascript("javascript:webapi.homeworkPlaybackFinished('" + audioId + "')", null);
        } else {
            activity.webView.loadUrl("javascript:webapi.homeworkPlaybackFinished('" + audioId + "')");
        }
    }
}
