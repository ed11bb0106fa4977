/*
 * Forwards a toolbar click to the activity's onBackPressed, so the tap acts like the system back
 * key.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class ToolbarBackClickListener implements View.OnClickListener {

    final ClassRoomActivity activity;

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

    ToolbarBackClickListener(ClassRoomActivity activity) {
        this.activity = activity;
    }
}
