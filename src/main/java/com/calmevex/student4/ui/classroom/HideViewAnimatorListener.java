/*
 * Animator listener that hides the layout's record icon once an animation finishes.
 */
package com.calmevex.student4.ui.classroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideViewAnimatorListener extends AnimatorListenerAdapter {

    final RoomLayoutImp layout;

    HideViewAnimatorListener(RoomLayoutImp layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // GONE rather than INVISIBLE, so the icon stops taking up layout space after the
        // animation.
        layout.recordIcon.setVisibility(View.GONE);
    }
}
