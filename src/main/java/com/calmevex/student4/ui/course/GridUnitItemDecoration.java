package com.calmevex.student4.ui.course;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

/**
 * RecyclerView item decoration for phone grid-mode unit list.
 *
 * <p>Adds 1dp horizontal margins and
 * -18dp vertical overlap except on the last item.</p>
 */
class GridUnitItemDecoration extends RecyclerView.ItemDecoration {
    final UnitChooseDialog dialog;

    GridUnitItemDecoration(UnitChooseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.left = AppUtils.dpToPx(1.0F);
        outRect.right = AppUtils.dpToPx(1.0F);
        // The negative bottom pulls the next grid row up by 18dp so the rows overlap. Only the
        // single last item is exempt, not the whole last row.
        if (parent.getChildAdapterPosition(view) != dialog.units.size() - 1) {
            outRect.bottom = AppUtils.dpToPx(-18.0F);
        }
    }
}
