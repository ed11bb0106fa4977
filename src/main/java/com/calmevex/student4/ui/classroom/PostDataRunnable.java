/*
 * Carries a user's SoundPlayer state and index onto the UI thread for
 * ClassRoomActivity.updateUserState, then forwards them to the room layout, doing nothing if the
 * layout field is null when it runs.
 */
package com.calmevex.student4.ui.classroom;

import app.util.SoundPlayer;

class PostDataRunnable
        implements Runnable {
    final ClassRoomActivity activity;
    final SoundPlayer data;
    final int index;

    PostDataRunnable(ClassRoomActivity paramClassRoomActivity, SoundPlayer paramSoundPlayer, int paramInt) {
        this.activity = paramClassRoomActivity;
        this.data = paramSoundPlayer;
        this.index = paramInt;
    }

    @Override
    public void run() {
        if (this.activity.roomLayout != null) {
            this.activity.roomLayout.updateUserState(this.data, this.index);
        }
    }
}
