/*
 * Records microphone audio into a 3GP file with AMR narrowband encoding through Android's
 * MediaRecorder. The caller sets a folder with setFilePath before startRecording, which builds,
 * configures, prepares and starts a fresh recorder. stopRecording tears it down, and the started
 * flag reports whether the last start succeeded.
 */
package com.calmevex.student4.util;

import android.media.MediaRecorder;

public class AudioRecorder {
    private String filePath;
    private MediaRecorder recorder;
    private boolean started;
    private boolean recording;

    /**
     * MediaRecorder needs the source, then the output format, then the encoder, in this order,
     * before prepare. The file name is appended to the stored folder path, and recording ends on
     * its own after 60*60*1000 = 3,600,000 ms, one hour.
     */
    private void configureRecorder() {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        filePath = filePath + "/test.3gp";
        recorder.setOutputFile(filePath);
        recorder.setMaxDuration(60 * 60 * 1000);
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void startRecording() {
        try {
            recorder = new MediaRecorder();
            configureRecorder();
            recorder.prepare();
            recorder.start();
            recording = true;
            started = true;
        } catch (Exception e) {
            // On failure the recorder is released and `started` is cleared; callers check isStarted().
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
            started = false;
        }
    }

    /**
     * stop() throws if nothing was recorded yet, so that is swallowed and reset and release still
     * run, leaving recorder null for the next start.
     */
    public void stopRecording() {
        try {
            recording = false;
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                }
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        } catch (RuntimeException e) {
        }
    }

    public boolean isStarted() {
        return started;
    }
}
