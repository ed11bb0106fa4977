/*
 * Adds a 7 dp left gap before every RecyclerView item except the one at adapter position 0, so
 * items are spaced without indenting the first.
 */
package com.calmevex.student4.ui.main;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

class LeftSpacingDecoration extends RecyclerView.ItemDecoration {
    final StudentFragment fragment;

    LeftSpacingDecoration(StudentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view being removed can report NO_POSITION (-1), which is not 0 and so also gets the 7
        // dp gap.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.left = AppUtils.dpToPx(7f);
        } else {
            outRect.left = AppUtils.dpToPx(0f);
        }
    }
}
