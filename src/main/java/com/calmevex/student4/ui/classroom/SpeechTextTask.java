/*
 * Runnable that appends its message to the activity's debug dialog only in debug mode and only
 * when that dialog exists; otherwise the message is dropped.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.config.AppConfig;

class SpeechTextTask implements Runnable {
    final ClassRoomActivity activity;
    final String message;

    SpeechTextTask(ClassRoomActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (AppConfig.isDebugMode() && activity.debugDialog != null) {
            activity.debugDialog.appendLog(message);
        }
    }
}
