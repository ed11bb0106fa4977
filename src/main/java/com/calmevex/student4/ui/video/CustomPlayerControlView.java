/*
 * Drives the on-screen playback controls from a Player and sends presses and seeks back through a
 * ControlDispatcher. Two runnables posted on this view's own queue do the timing: hideAction hides
 * the controls after the timeout, and updateProgressAction repeats updateProgress. Each is removed
 * before it is posted again, so at most one of each is pending. A Player listener refreshes the
 * button and progress on every state change. The scrubbing flag is shared between
 * SeekScrubListener and updateProgress.
 */
package com.calmevex.student4.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calmevex.student4.R;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;

import java.util.Locale;

/**
 * Playback controls over the video: a play/pause button, the position, a seek bar and the
 * duration. They hide themselves 5 s after the last use; while shown, the progress is refreshed
 * every second during playback. Play, pause and seeks go through the control dispatcher.
 */
public class CustomPlayerControlView extends FrameLayout {

    /**
     * Told each time the controls show or hide, so the screen can show or hide its top bar with
     * them.
     */
    public interface VisibilityListener {
        void setTopBarVisibility(int visibility);
    }

    /**
     * Seek bar events with positions in ms. The time bar is null when they come from the SeekBar.
     */
    interface ScrubListener {
        void onScrubStart(View timeBar, long position);

        void onScrubMove(View timeBar, long position);

        void onScrubStop(View timeBar, long position, boolean canceled);
    }

    private static final int SHOW_TIMEOUT_MS = 5000;
    private static final int UPDATE_INTERVAL_MS = 1000;

    /**
     * Package-visible; SeekScrubListener sets the scrubbing flag here, and updateProgress reads
     * it.
     */
    final ScrubListener scrubListener = new SeekScrubListener();
    private final Runnable hideAction = new ControlHideRunnable(this);
    private final Runnable updateProgressAction = new ControlUpdateRunnable(this);
    private final Player.EventListener playerListener = new PlayerStateListener();

    private final TextView playButton;
    private final TextView positionText;
    private final TextView durationText;
    private final SeekBar progressBar;

    private Player player;
    private ControlDispatcher controlDispatcher = new DefaultControlDispatcher();
    private VisibilityListener visibilityListener;
    /**
     * While true, updateProgress leaves the thumb and position text alone, so the once-a-second
     * refresh does not pull the thumb back under the finger.
     */
    private boolean scrubbing;

    public CustomPlayerControlView(Context context) {
        this(context, null);
    }

    public CustomPlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_player_control_view, this, true);
        playButton = findViewById(R.id.control_play);
        positionText = findViewById(R.id.control_position);
        durationText = findViewById(R.id.control_duration);
        progressBar = findViewById(R.id.control_progress);
        progressBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
        playButton.setOnClickListener(v -> {
            if (player != null) {
                // Toggles to the opposite of isPlaying, so an ended or idle player counts as
                // paused and a press asks it to play.
                controlDispatcher.dispatchSetPlayWhenReady(player, !isPlaying());
                // Restarts the 5 s countdown, so the controls stay up while they are being used.
                hideAfterTimeout();
            }
        });
        // Starts hidden, so updateProgress does nothing until show is called.
        setVisibility(GONE);
    }

    public void setPlayer(Player player) {
        if (this.player == player) {
            return;
        }
        // Moves the listener to the new player, so only the current player's state changes reach
        // this view.
        if (this.player != null) {
            this.player.removeListener(playerListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(playerListener);
        }
        // Refreshes for the new player; updateProgress returns at once while hidden.
        updatePlayButton();
        updateProgress();
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher != null ? controlDispatcher : new DefaultControlDispatcher();
    }

    public void setVisibilityListener(VisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Shows the controls and hides them again 5 s later.
     */
    public void show() {
        setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.setTopBarVisibility(VISIBLE);
        }
        updatePlayButton();
        updateProgress();
        hideAfterTimeout();
    }

    public void hide() {
        setVisibility(GONE);
        if (visibilityListener != null) {
            visibilityListener.setTopBarVisibility(GONE);
        }
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
    }

    /**
     * Refreshes the seek bar and the times; repeats every second while shown and the player is
     * buffering or ready.
     */
    final void updateProgress() {
        // Clears any pending repeat first, so calls from show, the state listener and the timer
        // never stack up.
        removeCallbacks(updateProgressAction);
        if (!isShowing() || player == null) {
            return;
        }
        // ExoPlayer reports an unknown duration as a negative value; clamping shows it as 00:00
        // with a seek bar max of 0.
        long duration = Math.max(0, player.getDuration());
        long position = Math.max(0, player.getCurrentPosition());
        durationText.setText(formatTime(duration));
        // The int cast holds times up to about 24.8 days in ms.
        progressBar.setMax((int) duration);
        progressBar.setSecondaryProgress((int) player.getBufferedPosition());
        if (!scrubbing) {
            progressBar.setProgress((int) position);
            positionText.setText(formatTime(position));
        }
        int state = player.getPlaybackState();
        // Idle or ended stops the repeat; the next state change restarts it through
        // PlayerStateListener.
        if (state == Player.STATE_BUFFERING || state == Player.STATE_READY) {
            postDelayed(updateProgressAction, UPDATE_INTERVAL_MS);
        }
    }

    private void hideAfterTimeout() {
        removeCallbacks(hideAction);
        // Hidden controls need no timer, so hideAfterTimeout only removes the pending hide.
        if (isShowing()) {
            postDelayed(hideAction, SHOW_TIMEOUT_MS);
        }
    }

    private boolean isPlaying() {
        int state = player.getPlaybackState();
        // playWhenReady alone is not enough: an idle or ended player with playWhenReady true still
        // shows the play label.
        return state != Player.STATE_IDLE && state != Player.STATE_ENDED && player.getPlayWhenReady();
    }

    private void updatePlayButton() {
        boolean playing = player != null && isPlaying();
        playButton.setText(playing ? R.string.video_pause : R.string.video_play);
    }

    /**
     * For example 65000 ms gives "01:05", and 3725000 ms gives "1:02:05".
     */
    private static String formatTime(long ms) {
        // Under an hour the minutes are not wrapped, e.g. 3599000 ms gives "59:59"; from an hour
        // up, the hours are not zero-padded.
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending hide and refresh runnables are dropped so they do not run after the view leaves
        // the window.
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
    }

    /**
     * Keeps the controls up while the thumb is held; the seek happens when it is let go.
     */
    private class SeekScrubListener implements ScrubListener {
        @Override
        public void onScrubStart(View timeBar, long position) {
            scrubbing = true;
            // The hide timer is cancelled while the thumb is held; onScrubStop starts it again.
            removeCallbacks(hideAction);
        }

        @Override
        public void onScrubMove(View timeBar, long position) {
            // Only the text follows the drag; no seek is sent until the drag stops.
            if (scrubbing) {
                positionText.setText(formatTime(position));
            }
        }

        @Override
        public void onScrubStop(View timeBar, long position, boolean canceled) {
            scrubbing = false;
            if (!canceled && player != null) {
                // Seeks inside the current window, to the position in ms where the thumb was let
                // go.
                controlDispatcher.dispatchSeekTo(player, player.getCurrentWindowIndex(), position);
            }
            // Called after a cancel as well, so the controls still hide 5 s after the drag.
            hideAfterTimeout();
        }
    }

    private class PlayerStateListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Each change, for example buffering to ready, updates the label and restarts the
            // progress refresh.
            updatePlayButton();
            updateProgress();
        }
    }
}
