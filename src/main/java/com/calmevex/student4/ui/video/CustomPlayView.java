package com.calmevex.student4.ui.video;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calmevex.student4.R;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * The video surface with its controls, an error view and a warning view. A tap shows or hides the
 * controls; a vertical drag on the right half changes the volume and on the left half the
 * brightness.
 */
public class CustomPlayView extends FrameLayout {

    /**
     * Gestures and the error view's button, handled by the screen.
     */
    public interface GestureListener {
        void showVolume(int currentVolume, int maxVolume);

        void adjustBrightness(float dyAdjustment);

        /** The drag has ended. */
        void hideGesture();

        /** The error view's retry button was pressed. */
        void onNetworkChanged();
    }

    private final SurfaceView surfaceView;
    private final CustomPlayerControlView controller;
    private final View errorLayout;
    private final TextView errorText;
    private final TextView errorButton;
    private final View warningLayout;
    private final TextView warningText;
    private final TextView warningButton;
    private final GestureDetector gestureDetector;
    private final AudioManager audioManager;

    private SimpleExoPlayer player;
    private ControlDispatcher controlDispatcher = new DefaultControlDispatcher();
    private GestureListener gestureListener;
    /** Drag distance not yet turned into a volume step. */
    private float volumeDrag;

    public CustomPlayView(Context context) {
        this(context, null);
    }

    public CustomPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.custom_play_view, this, true);
        surfaceView = findViewById(R.id.play_surface);
        controller = findViewById(R.id.play_controller);
        errorLayout = findViewById(R.id.play_error_layout);
        errorText = findViewById(R.id.play_error_text);
        errorButton = findViewById(R.id.play_error_button);
        warningLayout = findViewById(R.id.play_warning_layout);
        warningText = findViewById(R.id.play_warning_text);
        warningButton = findViewById(R.id.play_warning_button);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        gestureDetector = new GestureDetector(context, new TouchGestureListener());

        // The error stays until a retry starts loading (setLoading), so without a network it stays up.
        errorButton.setOnClickListener(v -> {
            if (gestureListener != null) {
                gestureListener.onNetworkChanged();
            }
        });
        // Continuing starts playback; a stopped player is prepared again first.
        warningButton.setOnClickListener(v -> {
            warningLayout.setVisibility(GONE);
            if (player != null) {
                if (player.getPlaybackState() == Player.STATE_IDLE) {
                    controlDispatcher.dispatchPrepare(player);
                }
                controlDispatcher.dispatchSetPlayWhenReady(player, true);
            }
        });
    }

    /**
     * Shows the player's video on the surface; the previous player, if any, lets the surface go.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.clearVideoSurfaceView(surfaceView);
        }
        this.player = player;
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
        }
        controller.setPlayer(player);
    }

    public void setControlDispatcher(ControlDispatcher controlDispatcher) {
        this.controlDispatcher = controlDispatcher != null ? controlDispatcher : new DefaultControlDispatcher();
        controller.setControlDispatcher(this.controlDispatcher);
    }

    public void setControllerVisibilityListener(CustomPlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Loading starts a new attempt, so an error or warning still shown goes away.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            errorLayout.setVisibility(GONE);
            warningLayout.setVisibility(GONE);
        }
    }

    public void showController() {
        controller.show();
    }

    public void hideController() {
        controller.hide();
    }

    public void showError(String message, int buttonTextId) {
        warningLayout.setVisibility(GONE);
        errorText.setText(message);
        errorButton.setText(buttonTextId);
        errorLayout.setVisibility(VISIBLE);
    }

    public void showWarning(int messageId, int buttonTextId) {
        errorLayout.setVisibility(GONE);
        warningText.setText(messageId);
        warningButton.setText(buttonTextId);
        warningLayout.setVisibility(VISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gestureListener != null) {
            gestureListener.hideGesture();
        }
        return handled || super.onTouchEvent(event);
    }

    private void adjustVolume(float dy) {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // A drag over the whole height goes from silent to full volume.
        float step = (float) getHeight() / Math.max(1, max);
        volumeDrag += dy;
        int change = (int) (volumeDrag / step);
        if (change != 0) {
            volumeDrag -= change * step;
            current = Math.max(0, Math.min(max, current + change));
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
        }
        if (gestureListener != null) {
            gestureListener.showVolume(current, max);
        }
    }

    private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            volumeDrag = 0;
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (controller.isShowing()) {
                controller.hide();
            } else {
                controller.show();
            }
            return true;
        }

        /**
         * distanceY is positive when the finger moves up, which raises the volume or brightness.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 == null || Math.abs(distanceY) <= Math.abs(distanceX) || gestureListener == null) {
                return false;
            }
            if (e1.getX() > getWidth() / 2f) {
                adjustVolume(distanceY);
            } else {
                gestureListener.adjustBrightness(distanceY);
            }
            return true;
        }
    }
}
