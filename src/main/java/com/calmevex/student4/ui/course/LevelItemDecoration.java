package com.calmevex.student4.ui.course;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

/**
 * RecyclerView item decoration for level tab bar items.
 *
 * <p>Adds 27dp gap between levels and 35dp
 * left padding on the first item.</p>
 */
class LevelItemDecoration extends RecyclerView.ItemDecoration {
    final UnitChooseDialog dialog;

    LevelItemDecoration(UnitChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every level tab gets a 27dp right gap.
        outRect.right = AppUtils.dpToPx(27.0F);
        // Only the first tab gets the 35dp left inset. A view without an adapter position (-1)
        // gets none.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = AppUtils.dpToPx(35.0F);
        }
    }
}
