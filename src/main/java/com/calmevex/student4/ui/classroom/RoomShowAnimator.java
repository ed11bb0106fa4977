/*
 * Animation listener that ties the layout's grade icon to the animation: it is made visible when
 * the animation starts and hidden when it ends.
 */
package com.calmevex.student4.ui.classroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class RoomShowAnimator extends AnimatorListenerAdapter {
    final RoomLayoutImp layout;

    RoomShowAnimator(RoomLayoutImp layout) {
        this.layout = layout;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // GONE rather than INVISIBLE, so after the animation the icon no longer takes up layout
        // space.
        layout.gradeIcon.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        layout.gradeIcon.setVisibility(View.VISIBLE);
    }
}
