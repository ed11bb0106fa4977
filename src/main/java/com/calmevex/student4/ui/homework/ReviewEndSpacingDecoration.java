/*
 * Item decoration for a horizontal review list: the item at adapter position 0 gets a 25dp left
 * inset and every item gets an 8dp right inset.
 */
package com.calmevex.student4.ui.homework;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

// 复习列表首项加左边距，每项加右边距
class ReviewEndSpacingDecoration extends RecyclerView.ItemDecoration {

    final ReviewActivity activity;

    ReviewEndSpacingDecoration(ReviewActivity reviewActivity) {
        this.activity = reviewActivity;
    }

    @Override
    public void getItemOffsets(Rect rect, View v, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(rect, v, parent, state);
        // getChildAdapterPosition returns NO_POSITION (-1) for a view not bound to an adapter
        // position, so such a view gets no left inset.
        int pos = parent.getChildAdapterPosition(v);
        if (pos == 0) {
            rect.left = AppUtils.dpToPx(25.0F);
        }
        // Set for every position, including 0, so adjacent items end up 8dp apart.
        rect.right = AppUtils.dpToPx(8.0F);
    }
}
