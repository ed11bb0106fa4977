/*
 * Hides the owning fragment's notifyLayout as soon as a press starts on the watched view.
 */
package com.calmevex.student4.ui.course;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {

    final CoursePathFragment fragment;

    DismissTouchListener(CoursePathFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            fragment.notifyLayout.setVisibility(View.GONE);
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
