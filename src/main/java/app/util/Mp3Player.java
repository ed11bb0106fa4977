/*
 * Wraps one MediaPlayer, keeps its own PlayerState copy of the player's lifecycle, and forwards
 * each player callback to at most one PlayerListener. The usual cycle is setSourceUrl, then
 * prepare. The prepared callback then starts playback by itself, or seeks first when pendingSeek
 * is positive, and a finished seek resumes playing. Control methods check state before calling the
 * player and report refused or failed requests through their boolean result. reset returns the
 * player to Idle for a new source, and release ends the instance.
 */
package app.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

import app.log.Logger;

import java.io.IOException;

public class Mp3Player implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
    /**
     * Checked by start, stop and reset to decide which player calls are allowed; callbacks update
     * it as the player moves on.
     */
    private PlayerState state = PlayerState.Idle;
    private MediaPlayer player;
    /**
     * The URL last given to the player. It lets setSourceUrl skip an identical URL and is cleared
     * by reset and stop.
     */
    private String sourceUrl;
    private int pendingSeek;
    private PlayerListener listener;
    private int duration;

    public Mp3Player() {
        initPlayer();
    }

    private void initPlayer() {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setScreenOnWhilePlaying(true);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return this.state == PlayerState.Playing;
    }

    public enum PlayerState {
        Idle, Preparing, Prepared, Playing, Paused, Stop,
        Completed, Error, End
    }

    public boolean prepare() {
        try {
            // prepareAsync returns at once, and state stays Preparing until onPrepared or onError.
            // Without a data source the player throws, and the catch reports onFailed.
            player.prepareAsync();
            state = PlayerState.Preparing;
            if (listener != null) {
                listener.onPrepareStarted();
            }
            Logger.log("prepare ok");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("prepare failed");
            if (listener != null) {
                listener.onFailed();
            }
            return false;
        }
    }

    public boolean reset() {
        try {
            // Reset is refused during preparation; it returns false and leaves the player
            // untouched.
            if (state == PlayerState.Preparing) {
                Logger.log("reset = State.Preparing");
                return false;
            }
            player.reset();
            state = PlayerState.Idle;
            sourceUrl = null;
            Logger.log("reset ok");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("reset failed");
            return false;
        }

    }

    public boolean start() {
        // Only Paused, Completed or Prepared may start. Any other state, or a throw from the
        // player, reports onFailed and returns false.
        if (state == PlayerState.Paused || state == PlayerState.Completed
                || state == PlayerState.Prepared) {
            try {
                player.start();
                state = PlayerState.Playing;
                Logger.log("onStarted");
                if (null != listener) {
                    listener.onStarted();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.error("start failed");
        if (null != listener) {
            listener.onFailed();
        }
        return false;
    }

    public boolean stop() {
        // Stopping from Idle, Preparing, Stop, Error or End returns false without calling the
        // player or the listener.
        if (state == PlayerState.Prepared || state == PlayerState.Playing
                || state == PlayerState.Paused || state == PlayerState.Completed) {
            try {
                player.stop();
                state = PlayerState.Stop;
                sourceUrl = null;
                Logger.log("stop ok");
                if (listener != null) {
                    listener.onStopped();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("stop failed");
                return false;
            }
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingProgress(percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.log(">>>onMp3Completion ");
        // A completion that arrives while Paused leaves the state and the listener untouched.
        if (this.state == PlayerState.Paused) {// 暂停不触发
            return;
        }
        state = PlayerState.Completed;
        if (null != listener) {
            listener.onCompleted();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error(">>>onError : " + what + " , " + extra);
        state = PlayerState.Error;
        if (null != listener) {
            listener.onPlayError(what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.log(">>>onInfo : " + what + " , " + extra);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.log(">>>onPrepared ");
        state = PlayerState.Prepared;
        duration = mp.getDuration();
        if (null != listener) {
            listener.onPrepared();
        }

        // A positive pendingSeek seeks instead of starting and is then cleared, and onSeekComplete
        // starts playback. At 0, start() runs here and moves Prepared to Playing.
        if (pendingSeek > 0) {
            seekTo(pendingSeek);
            pendingSeek = 0;
        } else {
            start();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.log(">>>onSeekComplete : " + state);
        if (state != PlayerState.Completed) {
            // Resumes by calling the player directly, so listener.onStarted is not called; this
            // also resumes a seek made while Paused.
            mp.start();
            state = PlayerState.Playing;
        }
        if (listener != null) {
            listener.onSeekCompleted();
        }
    }

    public void release() {
        if (null != player) {
            player.release();
        }
        // The listener is dropped so later callbacks reach no one; the player field still refers
        // to the released player.
        state = PlayerState.End;
        this.listener = null;
    }

    /**
     * 设置数据源
     *
     * @return true = 设置数据源成功<br>
     * false = 设置数据源失败
     */
    public boolean setSourceUrl(String url) {
        // Null or empty URLs are rejected, and a URL equal to the current one returns true without
        // touching the player. setDataSource works only on an Idle player, so call reset before
        // switching to a new source.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (sourceUrl != null && sourceUrl.equals(url)) {
            return true;
        }
        Logger.log("setSourceUrl = " + url);
        try {
            player.setDataSource(url);
            sourceUrl = url;
            PlayerState oldState = state;
            state = PlayerState.Idle;
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean seekTo(int position) {
        try {
            Logger.log("seekTo " + position);
            // Runs in any state. True only means the request was accepted; completion arrives in
            // onSeekComplete.
            player.seekTo(position);
            Logger.log("seekTo ok");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("seekTo failed");
            return false;
        }
    }

    public interface PlayerListener {
        /** 开始播放 */
        void onStarted();

        /** 播放完成 */
        void onCompleted();

        /** 准备开始 */
        void onPrepareStarted();

        /**
         * Called after stop succeeds.
         */
        void onStopped();

        /** 播放错误 */
        void onPlayError(int what, int extra);

        /** 数据源准备完成 */
        void onPrepared();

        /** 读取进度 */
        void onBufferingProgress(int percent);

        /** seek准备完成 */
        void onSeekCompleted();

        /** 操作错误 */
        void onFailed();
    }
}
