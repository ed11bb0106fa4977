package com.calmevex.student4.ui.course;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

/**
 * RecyclerView item decoration for unit tab bar items.
 *
 * <p>Adds 5dp gap between units and 28dp
 * left padding on the first item.</p>
 */
class UnitItemDecoration extends RecyclerView.ItemDecoration {
    final UnitChooseDialog dialog;

    UnitItemDecoration(UnitChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every unit gets a 5dp right gap.
        outRect.right = AppUtils.dpToPx(5.0F);
        // Only adapter position 0 gets the 28dp left inset, and views with no position get none.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = AppUtils.dpToPx(28.0F);
        }
    }
}
