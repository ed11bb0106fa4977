/*
 * Click handler whose only action is to call exitRoom on the activity, whichever view was clicked.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class RoomInfoClickListener implements View.OnClickListener {
    final ClassRoomActivity activity;

    RoomInfoClickListener(ClassRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Leaves the room instead of entering it.
        activity.exitRoom();
    }
}
