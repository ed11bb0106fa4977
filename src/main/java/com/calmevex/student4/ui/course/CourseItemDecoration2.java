/*
 * Adds spacing above each item of a course list by filling the top of the item's offset rect.
 */
package com.calmevex.student4.ui.course;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

class CourseItemDecoration2 extends RecyclerView.ItemDecoration {
    final CourseFragment fragment;
    CourseItemDecoration2(CourseFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The adapter position decides the branch: the first item takes one path and all later
        // items take the other, and both pass 0 dp to AppUtils.dpToPx.
        int position = parent.getChildAdapterPosition(view);
        if(position == 0) {
            outRect.top = AppUtils.dpToPx(0f);
        } else {
            outRect.top = AppUtils.dpToPx(0f);
        }
    }
}
