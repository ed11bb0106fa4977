/*
 * Spacing for the tablet's horizontal course list: every item gets 4 dp on its right. The first
 * item also gets 32 dp on its left, and the last gets 32 dp on its right instead of 4.
 */
package com.calmevex.student4.ui.course;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

class CourseItemDecoration extends RecyclerView.ItemDecoration {
	final CourseFragment fragment;
	CourseItemDecoration(CourseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		outRect.right = AppUtils.dpToPx(4);
		if(parent.getChildAdapterPosition(view) == 0) {
			outRect.left = AppUtils.dpToPx(32);
		}

		// With 3 items, position 2 equals 3 - 1 and gets 32 dp; a single item gets 32 dp on both
		// sides.
		if(parent.getChildAdapterPosition(view) == fragment.adapter.getItemCount() - 1) {
			outRect.right = AppUtils.dpToPx(32);
		}
	}
}
