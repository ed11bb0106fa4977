/*
 * Item decoration that sets only left insets: 78dp for the item at adapter position 0 and 46dp for
 * every other item, with no right inset.
 */
package com.calmevex.student4.ui.homework;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

class ReviewLeftOffsetDecoration extends RecyclerView.ItemDecoration {

    final ReviewActivity activity;

    ReviewLeftOffsetDecoration(ReviewActivity reviewActivity) {
        this.activity = reviewActivity;
    }

    @Override
    public void getItemOffsets(Rect rect, View v, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(rect, v, parent, state);
        // A view with no adapter position yields -1, falls into the else branch and gets 46dp.
        int pos = parent.getChildAdapterPosition(v);
        if (pos == 0) {
            rect.left = AppUtils.dpToPx(78.0F);
        } else {
            rect.left = AppUtils.dpToPx(46.0F);
        }
    }
}
