/*
 * Animation listener that sets the layout's record icon to GONE once the animation ends, so the
 * icon no longer takes up layout space.
 */
package com.calmevex.student4.ui.classroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RoomHideAnimator extends AnimatorListenerAdapter {
    final RoomLayoutImp layout;

    RoomHideAnimator(RoomLayoutImp layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        layout.recordIcon.setVisibility(View.GONE);
    }
}
