/*
 * Stand-in for the speech-scoring SDK's recorder (vendor library, not served): records 16 kHz
 * mono 16-bit PCM from the microphone through android.media.AudioRecord on its own thread, hands
 * each 100 ms buffer to the callback, and writes the take to a WAV file that playback() plays.
 */
package com.tt;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class STRecorder {

    public interface Callback {
        void run(byte[] data, int size);
    }

    private static final String TAG = "STRecorder";
    private static final int SAMPLE_RATE = 16000;
    private static final int BUFFER_BYTES = SAMPLE_RATE * 2 / 10;

    private static STRecorder instance;

    /** The recording thread; a thread whose recording was stopped no longer matches it. */
    private volatile Thread thread;
    private String lastFile;
    private MediaPlayer player;

    public static synchronized STRecorder getInstance() {
        if (instance == null) {
            instance = new STRecorder();
        }
        return instance;
    }

    /** Starts recording into path (a WAV file); a running recording is stopped first. */
    public void start(final String path, final Callback callback) {
        stop();
        synchronized (this) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record(path, callback);
                }
            }, "STRecorder");
            thread.start();
        }
    }

    public void stop() {
        Thread t;
        synchronized (this) {
            t = thread;
            thread = null;
        }
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Plays the last finished recording. */
    public synchronized void playback() {
        if (lastFile == null || !new File(lastFile).isFile()) {
            return;
        }
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(lastFile);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    synchronized (STRecorder.this) {
                        if (player == mp) {
                            player = null;
                        }
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "playback failed", e);
            player.release();
            player = null;
        }
    }

    private void record(String path, Callback callback) {
        int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audio;
        try {
            audio = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, BUFFER_BYTES * 2));
        } catch (RuntimeException e) {
            Log.e(TAG, "microphone unavailable", e);
            return;
        }
        RandomAccessFile out = null;
        try {
            if (audio.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "microphone unavailable");
                return;
            }
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[44]);
            audio.startRecording();
            byte[] buffer = new byte[BUFFER_BYTES];
            long begin = System.currentTimeMillis();
            long total = 0;
            while (thread == Thread.currentThread()) {
                int n = audio.read(buffer, 0, buffer.length);
                if (n < 0) {
                    Log.e(TAG, "read failed: " + n);
                    break;
                }
                if (n == 0) {
                    Thread.sleep(10);
                    continue;
                }
                out.write(buffer, 0, n);
                total += n;
                if (callback != null) {
                    callback.run(buffer, n);
                }
                // Audio arrives at its real rate; a source that answers faster is paced to it.
                long due = begin + total * 1000 / (SAMPLE_RATE * 2) - System.currentTimeMillis();
                if (due > 0) {
                    Thread.sleep(due);
                }
            }
            writeWavHeader(out, total);
            synchronized (this) {
                lastFile = path;
            }
        } catch (IOException | InterruptedException e) {
            Log.e(TAG, "recording failed", e);
        } finally {
            try {
                audio.stop();
            } catch (IllegalStateException ignored) {
            }
            audio.release();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void writeWavHeader(RandomAccessFile out, long dataBytes) throws IOException {
        byte[] h = new byte[44];
        putText(h, 0, "RIFF");
        putInt(h, 4, (int) (36 + dataBytes));
        putText(h, 8, "WAVEfmt ");
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = 1;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2;
        h[34] = 16;
        putText(h, 36, "data");
        putInt(h, 40, (int) dataBytes);
        out.seek(0);
        out.write(h);
    }

    private static void putText(byte[] h, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            h[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] h, int at, int value) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) (value >> (8 * i));
        }
    }
}
