/*
 * Delayed follow-up to RecordAnimEndListener: it swaps the record icon to a fixed frame, slides it
 * 172 dp down over 500 ms, then starts the layout's delayed countdown with the listener's index.
 */
package com.calmevex.student4.ui.classroom;

import android.animation.ObjectAnimator;

import app.util.AppUtils;

import com.calmevex.student4.R;

class RecordIconRunnable implements Runnable {
	final RecordAnimEndListener holder;

	RecordIconRunnable(RecordAnimEndListener holder) {
		this.holder = holder;
	}

	@Override
	public void run() {
		this.holder.layout.recordIcon.setImageResource(R.drawable.anim_record11);
		ObjectAnimator animator = ObjectAnimator.ofFloat(this.holder.layout.recordIcon, "translationY",
				0, AppUtils.dpToPx(172));
		animator.setDuration(500);
		animator.start();
		this.holder.layout.startCountDownDelayed(this.holder.index);
	}
}
