/*
 * Records from the default microphone on a background thread until asked to stop. It then tests
 * the first samples of the last buffer read and sets the static audioDetected flag when any of
 * them is non-zero. start creates the thread through AudioRecordingRunnable, and stop only clears
 * the volatile shouldContinue flag without waiting, so audioDetected is settled only after
 * recordLoop returns. A call to start while a thread reference is set is ignored.
 */
package com.calmevex.student4.permission;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.log.Logger;

public class AudioRecorder {
    /**
     * Static and shared by all instances; this class only sets it to true, so callers must reset
     * it between checks.
     */
    public static volatile boolean audioDetected = false;
    private AudioRecord audioRecord = null;
    private volatile boolean shouldContinue;
    private Thread recordingThread;

    final void recordLoop() {
        Logger.log("RecordingThread---> Start", new Object[0]);
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        int ans = 44100;
        int channels = AudioFormat.CHANNEL_IN_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        int minBuffer = AudioRecord.getMinBufferSize(ans, channels, audioEncoding);

        // Fallback size when the platform reports a bad or failed query: 44100 * 2 = 88200 bytes,
        // one second of mono 16-bit audio.
        if (minBuffer == AudioRecord.ERROR_BAD_VALUE || minBuffer == AudioRecord.ERROR)
            minBuffer = ans * 2;

        // The size is in bytes and each sample takes two bytes, so 88200 bytes gives a 44100-short
        // buffer.
        short[] audioBuffer = new short[minBuffer / 2];

        audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                ans, channels, audioEncoding, minBuffer);

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Logger.log("RecordingThread---> Audio Record can't initialize!", new Object[0]);
            audioRecord.release();
            audioRecord = null;
            return;
        }

        audioRecord.startRecording();

        Logger.log("RecordingThread---> Start recording", new Object[0]);

        long shortsRead = 0;

        Logger.log("RecordingThread---> mShouldContinue========" + shouldContinue, new Object[0]);
        while (shouldContinue) {
            Logger.log("RecordingThread---> 1111111111111111", new Object[0]);

            // Each read overwrites the buffer from index 0, so after the loop it holds the last
            // chunk read; shortsRead only feeds the final log line.
            int numberRead = audioRecord.read(audioBuffer, 0, audioBuffer.length);
            shortsRead += numberRead;

        }


        // Only the first few samples are inspected for non-silence
        int use = audioBuffer.length;

        // With a 44100-short buffer, use becomes 5 and samples 0 to 4 are tested; a buffer shorter
        // than five is tested in full.
        if (use > 5)
           use = 5;


        for (int i = 0; i < use; i++) {
            Logger.log("RecordingThread--->  buffer==" + audioBuffer[i] + " audioBuffer.length"+ audioBuffer.length, new Object[0]);

            if (audioBuffer[i] != 0) {
                audioDetected = true;
            }


        }

        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }

        if (audioRecord != null)
            audioRecord = null;

        Logger.log("RecordingThread--->  can use " + audioDetected, new Object[0]);
        Logger.log("RecordingThread---> " + String.format("Recording stopped. Samples read: %d", shortsRead), new Object[0]);
    }

    public void stop() {
        if (recordingThread == null) {
            return;
        }

        // The loop exits once its current read returns. Because the thread reference is cleared at
        // once, start can launch a new thread while the old one is still releasing the recorder.
        shouldContinue = false;
        recordingThread = null;
    }

    public void start() {
        if (recordingThread != null) {
            return;
        }

        shouldContinue = true;
        recordingThread = new Thread(new AudioRecordingRunnable(this));
        recordingThread.start();

    }


}
