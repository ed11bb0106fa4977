/*
 * Animation-end step of the recording intro: it plays sound 8, runs the start_record frame
 * sequence on the record icon, then posts RecordIconRunnable 1500 ms later, handing it this
 * listener so it can reach the layout and the index.
 */
package com.calmevex.student4.ui.classroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.util.ResourceUtils;
import app.util.SoundPlayer;

import com.calmevex.student4.R;
import com.calmevex.student4.widget.FrameAnimator;

class RecordAnimEndListener extends AnimatorListenerAdapter {
	final RoomLayoutImp layout;
	final SoundPlayer target;
	/**
	 * Not used here; RecordIconRunnable passes it unchanged to startCountDownDelayed.
	 */
	final int index;

	RecordAnimEndListener(RoomLayoutImp layout, SoundPlayer target, int index) {
		this.layout = layout;
		this.target = target;
		this.index = index;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		target.play(8);
		new FrameAnimator(layout.recordIcon, ResourceUtils.getResourceIds(R.array.start_record), 20, false);
		layout.recordIcon.postDelayed(new RecordIconRunnable(this), 1500);
	}
}
