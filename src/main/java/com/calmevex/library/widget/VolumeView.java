package com.calmevex.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal meter of the microphone's level: setVolume may be called from any thread.
 */
public class VolumeView extends ProgressBar {

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setMaxVolume(int maxVolume) {
        setMax(maxVolume);
    }

    public void setVolume(final int volume) {
        post(new Runnable() {
            @Override
            public void run() {
                setProgress(volume);
            }
        });
    }
}
