/*
 * Spacing for the horizontal tablet course list. Every item gets space on its right, and the item
 * at adapter position 0 also gets space plus 20 dp on its left as a leading margin.
 */
package com.calmevex.student4.ui.mock;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

public class HoriSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public HoriSpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.right = space;

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = space + AppUtils.dpToPx(20.0F);
        }
    }
}
