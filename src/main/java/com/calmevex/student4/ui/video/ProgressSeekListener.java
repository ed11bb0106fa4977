/*
 * Passes SeekBar callbacks to the control view's scrubListener: a touch begins a scrub, each
 * progress change moves it, and release ends it without cancelling. The time bar argument is
 * always null.
 */
package com.calmevex.student4.ui.video;

import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final CustomPlayerControlView view;

    ProgressSeekListener(CustomPlayerControlView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so progress set by code also reports a scrub move.
        view.scrubListener.onScrubMove(null, progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        view.scrubListener.onScrubStart(null, seekBar.getProgress());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        view.scrubListener.onScrubStop(null, seekBar.getProgress(), false);
    }
}
