/*
 * Carries one batch of audio volume info from the RTC engine callback into a Runnable that passes
 * it to the activity's room layout.
 */
package com.calmevex.student4.ui.classroom;

import io.agora.rtc.IRtcEngineEventHandler;

class AudioVolumeRunnable implements Runnable {

    final ClassRoomActivity activity;
    final IRtcEngineEventHandler.AudioVolumeInfo[] infos;

    AudioVolumeRunnable(ClassRoomActivity activity, IRtcEngineEventHandler.AudioVolumeInfo[] infos) {
        this.activity = activity;
        this.infos = infos;
    }

    @Override
    public void run() {
        // Drops this batch when the room layout is not set yet, so no update happens then.
        if (activity.roomLayout != null) activity.roomLayout.showVolumeLevels(infos);
    }
}
