/*
 * Pushes each ValueAnimator frame value into CircleWaveView's animatedFraction and invalidates the
 * view, so onDraw redraws the rings for that fraction.
 */
package com.calmevex.student4.widget;

import android.animation.ValueAnimator;

class WaveUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final CircleWaveView waveView;

    WaveUpdateListener(CircleWaveView view) {
        this.waveView = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        waveView.animatedFraction = (float)animation.getAnimatedValue();
        waveView.invalidate();
    }
}
