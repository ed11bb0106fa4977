package com.calmevex.student4.ui.classroom;

import android.view.MotionEvent;
import android.view.View;

/**
 * Blocks input on the view it is attached to. The activity field plays no part in the decision.
 */
class TouchConsumeListener implements View.OnTouchListener {

    final ClassRoomActivity activity;

    // Consumes every touch so it does not reach the views below
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    TouchConsumeListener(ClassRoomActivity activity) {
        this.activity = activity;
    }
}
