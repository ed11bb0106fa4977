/*
 * A Runnable carrying one SoundPlayer entry; when run, it adds that entry as a user item to the
 * activity's room layout, and does nothing if the layout is null.
 */
package com.calmevex.student4.ui.classroom;

import app.util.SoundPlayer;

class ClassRoomDataTask implements Runnable {

    final ClassRoomActivity activity;
    final SoundPlayer data;

    ClassRoomDataTask(ClassRoomActivity activity, SoundPlayer data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        if (activity.roomLayout != null) {
            activity.roomLayout.addUserItem(data);
        }
    }
}
