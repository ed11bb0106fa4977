/*
 * Adds 39dp of space above the first list row only; every other row, and a view with no adapter
 * position (-1), keeps the zero rect RecyclerView passes in.
 */
package com.calmevex.student4.ui.recommend;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

class RecyclerSpacingDecoration extends RecyclerView.ItemDecoration {
    final RecommendActivity activity;
    RecyclerSpacingDecoration(RecommendActivity recommendactivity) {
        super();
        activity = recommendactivity;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            // AppUtils.dpToPx converts the density-independent size to pixels.
            outRect.top = AppUtils.dpToPx(39.0F);
        }
    }
}
