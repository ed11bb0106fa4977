/*
 * An item decoration that insets the first question item by 111 dp and puts 47 dp before every
 * later item. ReviewActivity installs it on tablets when the question list does not hold exactly
 * two items and spans the full width.
 */
package com.calmevex.student4.ui.homework;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

class LeadInsetSpacing111Decoration extends RecyclerView.ItemDecoration {
    final ReviewActivity activity;

    LeadInsetSpacing111Decoration(ReviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // For example, three items get left offsets of 111, 47 and 47 dp, each converted to pixels
        // by AppUtils.dpToPx.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = AppUtils.dpToPx(111.0F);
        } else {
            outRect.left = AppUtils.dpToPx(47.0F);
        }
    }
}
