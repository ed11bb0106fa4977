/*
 * Click handler that applies an on-stage value fixed at construction, first to the layout when
 * present and then to the presenter.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class RoomToggleClickListener implements View.OnClickListener {
    final ClassRoomActivity activity;
    final boolean enable;

    RoomToggleClickListener(ClassRoomActivity activity, boolean enable) {
        this.activity = activity;
        this.enable = enable;
    }

    @Override
    public void onClick(View v) {
        // A missing layout skips only the layout update; the presenter still receives the value.
        if (activity.roomLayout != null) {
            activity.roomLayout.setOnStage(enable);
        }
        activity.presenter.setAssistOnStage(enable);
    }
}
