/*
 * Pushes one volume reading to both the left and right wave views, reaching them through the
 * owning AudioDataListener's activity.
 */
package com.calmevex.student4.ui.homework;

/**
 * VolumeUpdateRunnable - 波形更新Runnable
 */
class VolumeUpdateRunnable implements Runnable {
    final AudioDataListener owner;
    final int volume;

    VolumeUpdateRunnable(AudioDataListener owner, int volume) {
        this.owner = owner;
        this.volume = volume;
    }

    @Override
    public void run() {
        // Dividing by 255 maps a volume between 0 and 255 onto the range 0 to 1; for example, 128
        // gives about 0.502.
        owner.activity.leftWaveView.setSound((float) volume / 255.0f);
        owner.activity.rightWaveView.setSound((float) volume / 255.0f);
    }
}
