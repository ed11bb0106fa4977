/*
 * Plays an array of drawable resources on an ImageView by posting frameTask to the view every
 * duration milliseconds. Each run of frameTask advances index, then shows the next frame, wraps to
 * 0 when looping, or ends. start cancels any pending post and resets to the first frame. stop
 * removes the post and leaves the current frame showing. The running flag makes a post that is
 * already queued do nothing. The listener gets start, end (one-shot play only) and cancel calls.
 */
package com.calmevex.student4.widget;

import android.widget.ImageView;

/**
 * 帧动画：按固定间隔依次把图片资源设置到 ImageView 上。
 * 三个参数的构造只准备好帧，start() 播放一遍，start(true) 循环播放；
 * 四个参数的构造立即开始播放，最后一个参数表示是否循环。
 */
public class FrameAnimator {

    /**
     * 动画开始、播放完一遍（非循环）和被停止时的回调
     */
    public interface StarAnimListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();
    }

    private final ImageView imageView;
    private final int[] frames;
    private final int duration;
    private boolean loop;
    private boolean running;
    private int index;
    private StarAnimListener listener;

    /**
     * Example: with 3 frames and no loop, start shows frame 0, the first two runs show frames 1
     * and 2, and the third run sees index 3, stops and reports the end, so the last frame stays on
     * screen.
     */
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            index++;
            if (index >= frames.length) {
                if (!loop) {
                    running = false;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                    return;
                }
                index = 0;
            }
            imageView.setImageResource(frames[index]);
            imageView.postDelayed(this, duration);
        }
    };

    public FrameAnimator(ImageView imageView, int[] frames, int duration) {
        this.imageView = imageView;
        this.frames = frames;
        this.duration = duration;
    }

    /**
     * Playback starts inside the constructor, so a listener can only be attached afterwards and
     * misses this first onAnimationStart.
     */
    public FrameAnimator(ImageView imageView, int[] frames, int duration, boolean loop) {
        this(imageView, frames, duration);
        start(loop);
    }

    public void setAnimationListener(StarAnimListener listener) {
        this.listener = listener;
    }

    /**
     * 从第一帧开始播放一遍
     */
    public void start() {
        start(false);
    }

    /**
     * 从第一帧开始播放，loop 为 true 时循环直到 stop()
     */
    public void start(boolean loop) {
        // Removing the pending task first means a restart does not leave two task chains posting
        // frames at the same time.
        imageView.removeCallbacks(frameTask);
        this.loop = loop;
        // With null or empty frames nothing is shown and no callback fires, and a run in progress
        // is cut off without onAnimationCancel.
        if (frames == null || frames.length == 0) {
            running = false;
            return;
        }
        running = true;
        index = 0;
        imageView.setImageResource(frames[0]);
        if (listener != null) {
            listener.onAnimationStart();
        }
        imageView.postDelayed(frameTask, duration);
    }

    /**
     * 停在当前帧
     */
    public void stop() {
        imageView.removeCallbacks(frameTask);
        // Only a run in progress reports cancel, so stop on an idle or finished animator calls no
        // listener.
        if (running) {
            running = false;
            if (listener != null) {
                listener.onAnimationCancel();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * true 循环播放，false 停止
     */
    public void setRunning(boolean running) {
        if (running) {
            start(true);
        } else {
            stop();
        }
    }
}
