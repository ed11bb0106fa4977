/*
 * Animation listener that, when the animation it watches ends, stores a new FrameAnimator over the
 * mic_recording frames in the layout's recordAnim field, replacing whatever was there.
 */
package com.calmevex.student4.ui.classroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.util.ResourceUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.widget.FrameAnimator;

class MicRecordAnimListener extends AnimatorListenerAdapter {
	final RoomLayoutImp layout;
	MicRecordAnimListener(RoomLayoutImp layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		layout.recordAnim = new FrameAnimator(layout.recordIcon,
				ResourceUtils.getResourceIds(R.array.mic_recording), 150, true);
	}
}
