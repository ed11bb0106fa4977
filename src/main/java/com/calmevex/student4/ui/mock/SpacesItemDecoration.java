/*
 * Spacing for the vertical phone course list. Each item gets space below it, and the item at
 * adapter position 0 also gets space plus 10 dp above it. initViews passes 0 dp, so only the 10 dp
 * gap above the first item remains.
 */
package com.calmevex.student4.ui.mock;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space + AppUtils.dpToPx(10.0F);
        }
    }
}
