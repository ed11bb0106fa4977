/*
 * An item decoration that leaves the first question item flush with no left gap and puts 47 dp
 * before every later item. ReviewActivity installs it on tablets when the question list holds
 * exactly two items and is centered.
 */
package com.calmevex.student4.ui.homework;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

class FlushLeadSpacing47Decoration extends RecyclerView.ItemDecoration {
    final ReviewActivity activity;

    FlushLeadSpacing47Decoration(ReviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only adapter position 0 is flush; a view with no adapter position (-1) falls into the 47
        // dp branch.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = AppUtils.dpToPx(0.0F);
        } else {
            outRect.left = AppUtils.dpToPx(47.0F);
        }
    }
}
