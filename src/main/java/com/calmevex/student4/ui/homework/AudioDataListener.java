/*
 * Handles recorder callbacks for the review detail screen. Each block of PCM samples is turned
 * into bytes and written to the shared RecordEngine, and each volume level is passed to the UI
 * thread for the waveform views.
 */
package com.calmevex.student4.ui.homework;

import audio.recorder.AudioRecorder;

import com.calmevex.student4.util.ByteConverter;
import com.calmevex.student4.util.RecordEngine;

/**
 * AudioDataListener - 录音音频数据监听器
 */
class AudioDataListener implements AudioRecorder.Callback {
    final ReviewDetailActivity activity;

    AudioDataListener(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAudioData(short[] data) {
        byte[] bytes = ByteConverter.getInstance().shortArrayToBytes(data);
        // A chunk is forwarded only while recordTaskId is 0. Any other value drops it, although it
        // has already been converted above.
        if (activity.recordTaskId == 0) {
            RecordEngine.getInstance(activity).write(bytes, bytes.length);
        }
    }

    @Override
    public void onVolume(int volume) {
        activity.runOnUiThread(new VolumeUpdateRunnable(this, volume));
    }
}
