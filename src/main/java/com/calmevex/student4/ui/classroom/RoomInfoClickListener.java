package com.calmevex.student4.ui.classroom;

import android.view.View;

class RoomInfoClickListener implements View.OnClickListener {
    final ClassRoomActivity activity;

    RoomInfoClickListener(ClassRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Opens the room info display.
        activity.showRoomInfo();
    }
}
