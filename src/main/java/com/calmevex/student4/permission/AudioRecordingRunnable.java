/*
 * Thread body for AudioRecorder.start; it only calls recordLoop on the recorder it holds.
 */
package com.calmevex.student4.permission;

class AudioRecordingRunnable implements Runnable {
    final AudioRecorder recorder;

    AudioRecordingRunnable(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        recorder.recordLoop();
    }
}
