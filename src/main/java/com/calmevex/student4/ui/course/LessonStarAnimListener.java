package com.calmevex.student4.ui.course;

import android.view.View;

import com.calmevex.student4.R;
import com.calmevex.student4.widget.FrameAnimator;

/**
 * Star animation callback: hides the animation view and lights up the star icon when it ends.
 */
class LessonStarAnimListener implements FrameAnimator.StarAnimListener {
    final LessonItemView itemView;

    LessonStarAnimListener(LessonItemView view) {
        itemView = view;
    }

    @Override
    public void onAnimationEnd() {
        // INVISIBLE rather than GONE keeps the animation view's space, so the row layout does not
        // shift.
        itemView.reviewAnimView.setVisibility(View.INVISIBLE);
        itemView.curReviewIcon.setImageResource(R.drawable.class_item_star_on);
    }

    @Override
    public void onAnimationStart() {
    }

    @Override
    public void onAnimationCancel() {
    }
}
