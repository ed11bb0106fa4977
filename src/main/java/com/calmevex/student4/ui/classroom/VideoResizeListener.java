/*
 * Per-frame updater for a video view's resize animation. It moves width, height, left margin and
 * top margin linearly from start values captured at construction toward the view's own width,
 * height, pageIndex and seatIndex fields. It scales an inner padding by the same animated
 * fraction. Which padding grows depends on whether the view is the teacher's, the device is a
 * tablet, or neither.
 */
package com.calmevex.student4.ui.classroom;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.util.AppUtils;

import com.calmevex.student4.util.TabletUtil;

class VideoResizeListener implements ValueAnimator.AnimatorUpdateListener {
	final RoomLayoutImp layout;
	final RoomVideoView view;
	final int startWidth;
	final int startHeight;
	final int startLeft;
	final int startTop;

	VideoResizeListener(RoomLayoutImp layout, RoomVideoView view, int startWidth, int startHeight, int startLeft, int startTop) {
		this.layout = layout;
		this.view = view;
		this.startWidth = startWidth;
		this.startHeight = startHeight;
		this.startLeft = startLeft;
		this.startTop = startTop;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		Float valueFloat = (Float)animation.getAnimatedValue();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
		// Linear blend: with startWidth 100, view.width 300 and an animated value of 0.5, this
		// gives 100 + 200 * 0.5 = 200.
		layoutParams.width = (int)(startWidth + (this.view.width - startWidth) * valueFloat);
		layoutParams.height = (int)(startHeight + (this.view.height - startHeight) * valueFloat);
		layoutParams.leftMargin = (int)(startLeft + (this.view.pageIndex - startLeft) * valueFloat);
		layoutParams.topMargin = (int)(startTop + (this.view.seatIndex - startTop) * valueFloat);
		view.setLayoutParams(layoutParams);
		int padding = 0;
		if (view.isTeacher) {
			padding = (int)((float)AppUtils.dpToPx(10) * valueFloat);
			view.surfaceContainer.setPadding(0, 0, 0, padding);
		} else if (TabletUtil.isTablet()) {
			// Tablet student views get fresh 4 dp margins on all four sides on every frame,
			// replacing the inner layout's params each time.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			params.setMargins(
					AppUtils.dpToPx(4),
					AppUtils.dpToPx(4),
					AppUtils.dpToPx(4),
					AppUtils.dpToPx(4));
			view.layout.setLayoutParams(params);
			padding = (int)((float)AppUtils.dpToPx(30) * valueFloat);
			view.surfaceContainer.setPadding(0, padding, 0, 0);
		} else {
			padding = (int)((float)AppUtils.dpToPx(52) * valueFloat);
			view.surfaceContainer.setPadding(
					AppUtils.dpToPx(5),
					AppUtils.dpToPx(5),
					padding,
					AppUtils.dpToPx(5));
		}
		// From 0.9 onward this runs on every update frame, so updateMeVisibility can be called
		// more than once per animation.
		if (valueFloat >= 0.9f) {
			view.updateMeVisibility();
		}
	}
}
