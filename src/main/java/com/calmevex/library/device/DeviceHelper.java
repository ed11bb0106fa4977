/*
 * Camera and microphone are separate. The camera field is shared by init(), release() and the
 * surface callback that startPreview() installs, so the order is init() and setPreviewContainer()
 * before startPreview(), then release() at the end. The volatile recording flag is the only state
 * shared with the recording thread: startRecording() sets it before starting the thread,
 * stopRecording() clears it, and measure() checks it between reads and frees the AudioRecord when
 * it stops.
 */
package com.calmevex.library.device;

import android.app.Activity;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import app.log.Logger;
import com.calmevex.library.widget.VolumeView;

import java.io.IOException;

/**
 * The device check's camera and microphone. Camera: init() opens the front camera (else the
 * default one), startPreview() shows it in a SurfaceView in the preview container, release() frees
 * it. Microphone: startRecording() reads 16 kHz audio on a thread of its own and shows the level of
 * each 100 ms in the VolumeView, in dB over one sample step (0 for silence, about 90 at full
 * scale), until stopRecording().
 */
public class DeviceHelper {
    /**
     * 16 kHz, so the buffer of SAMPLE_RATE / 10 = 1600 samples holds 100 ms of mono audio.
     */
    private static final int SAMPLE_RATE = 16000;

    private final Activity activity;
    private VolumeView volumeView;
    private FrameLayout previewContainer;
    private Camera camera;
    private volatile boolean recording;

    public DeviceHelper(Activity activity) {
        this.activity = activity;
    }

    public DeviceHelper(Activity activity, VolumeView volumeView) {
        this.activity = activity;
        this.volumeView = volumeView;
    }

    public void init() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            // The camera == null test stops the loop at the first front camera opened.
            for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(i);
                }
            }
            if (camera == null) {
                // With no front camera, Camera.open() takes the first back-facing one and gives
                // null when there is none.
                camera = Camera.open();
            }
        } catch (RuntimeException e) {
            // An open that fails, for example because the camera is busy or access is refused,
            // leaves camera null, so startPreview() and release() then do nothing.
            Logger.log("camera can't open: " + e);
        }
    }

    public void setPreviewContainer(FrameLayout container) {
        previewContainer = container;
    }

    public void startPreview() {
        // Returns silently unless init() opened a camera and setPreviewContainer() was called
        // first.
        if (camera == null || previewContainer == null) {
            return;
        }
        SurfaceView surface = new SurfaceView(activity);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Checked again because release() may run between adding the surface and the
                // surface being created.
                if (camera == null) {
                    return;
                }
                try {
                    // The display must be set before startPreview, or no preview frames are drawn.
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                } catch (IOException | RuntimeException e) {
                    Logger.log("camera preview failed: " + e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        previewContainer.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void release() {
        if (camera != null) {
            // The preview is stopped before the camera is released and the field cleared, so a
            // second release() does nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startRecording() {
        if (recording) {
            return;
        }
        // Set before the thread starts, so a stopRecording() that follows at once still ends the
        // loop.
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                measure();
            }
        }, "DeviceHelper").start();
    }

    public void stopRecording() {
        recording = false;
    }

    private void measure() {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        short[] buffer = new short[SAMPLE_RATE / 10];
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, buffer.length * 2));
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            Logger.log("microphone can't open");
            record.release();
            // The flag is reset when the mic can't open (for example, without record permission),
            // so startRecording() can try again.
            recording = false;
            return;
        }
        record.startRecording();
        // A stop takes effect only after the current read returns, which is up to 100 ms later.
        while (recording) {
            int read = record.read(buffer, 0, buffer.length);
            // A negative error code or an empty read ends recording early; the recorder is still
            // stopped and released below.
            if (read <= 0) {
                break;
            }
            double sum = 0;
            for (int i = 0; i < read; i++) {
                sum += (double) buffer[i] * buffer[i];
            }
            // RMS of the block. For example, a steady amplitude of 1000 gives 20 × log10(1000) =
            // 60, and full scale, 32767, gives about 90.
            double rms = Math.sqrt(sum / read);
            if (volumeView != null) {
                // At an RMS of 1 or below the level is 0, which keeps log10 of zero and negative
                // levels out of the meter.
                volumeView.setVolume(rms > 1 ? (int) (20 * Math.log10(rms)) : 0);
            }
        }
        record.stop();
        record.release();
    }
}
