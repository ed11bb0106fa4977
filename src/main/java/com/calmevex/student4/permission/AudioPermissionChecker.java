/*
 * Checks whether audio recording works by actually trying to record. On one device model it runs a
 * short microphone probe with AudioRecorder and reports whether non-zero samples were read. On
 * every other model it starts a file recorder from the util package and reports whether it
 * started. releaseAudioCheck must follow a check on the same device to stop that recorder or to
 * reset the probe flag.
 */
package com.calmevex.student4.permission;

import android.annotation.SuppressLint;
import android.os.Build;

import app.log.Logger;

public class AudioPermissionChecker {

    /**
     * Static, so it holds the recorder from the most recent non-probe check until
     * releaseAudioCheck stops it.
     */
    private static com.calmevex.student4.util.AudioRecorder audioRecordTester;

    public static boolean checkAudioPermission(String filePath) {
        // The vivo X7 is checked by reading samples from the microphone
        if (Build.MODEL.equals("vivo X7")) {
            return probeAudioRecording();
        } else {
            audioRecordTester = new com.calmevex.student4.util.AudioRecorder();
            audioRecordTester.setFilePath(filePath);
            audioRecordTester.startRecording();
            return audioRecordTester.isStarted();
        }
    }

    @SuppressLint("DefaultLocale")
    private static boolean probeAudioRecording() {
        final AudioRecorder microphone = new AudioRecorder();


        microphone.start();

        try {
            // The 500 ms wait gives the recording thread time to start and read samples; together
            // with the later wait the caller is blocked for about 550 ms.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        microphone.stop();

        try {
            // stop only clears a flag and does not wait for the thread, so this short pause lets
            // recordLoop finish its last read and set audioDetected before the flag is read.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Logger.log("AudioPermissionCheckUtils---> can Use " + AudioRecorder.audioDetected, new Object[0]);
        return AudioRecorder.audioDetected;
    }

    public static void releaseAudioCheck() {
        if (Build.MODEL.equals("vivo X7")) {

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Resets the shared flag so the next probe starts from false; recordLoop only ever
            // sets it to true.
            AudioRecorder.audioDetected = false;
        } else {
            audioRecordTester.stopRecording();
        }
    }

}
