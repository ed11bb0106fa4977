/*
 * When an animation ends, plays a sound, runs a frame animation on the record icon, and 1.5
 * seconds later starts the answer-down animation through DelayedLayoutRunnable.
 */
package com.calmevex.student4.ui.classroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.util.ResourceUtils;
import app.util.SoundPlayer;

import com.calmevex.student4.R;
import com.calmevex.student4.widget.FrameAnimator;

class StartAnswerAnimatorListener extends AnimatorListenerAdapter {

    final RoomLayoutImp layout;
    final SoundPlayer answerCallback;

    StartAnswerAnimatorListener(RoomLayoutImp layout, SoundPlayer answerCallback) {
        this.layout = layout;
        this.answerCallback = answerCallback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        answerCallback.play(7);
        // The FrameAnimator is built over the start_answer frame resources and is not stored, so
        // nothing here can stop it later.
        new FrameAnimator(layout.recordIcon, ResourceUtils.getResourceIds(R.array.start_answer),
                20, false);
        // Posting through the record icon puts the delayed step on that view's message queue, 1500
        // ms after the frames begin.
        layout.recordIcon.postDelayed(new DelayedLayoutRunnable(this), 1500L);
    }
}
