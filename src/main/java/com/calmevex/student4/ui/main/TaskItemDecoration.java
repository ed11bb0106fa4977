/*
 * Adds a 20 dp top gap, converted with AppUtils.dpToPx, above only the item at adapter position 1
 * in the list; every other item, including position 0 and views with no adapter position, gets no
 * offset.
 */
package com.calmevex.student4.ui.main;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

class TaskItemDecoration extends RecyclerView.ItemDecoration {
    final TaskFragment taskFragment;

    TaskItemDecoration(TaskFragment taskFragment) {
        this.taskFragment = taskFragment;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 1) {
            outRect.top = AppUtils.dpToPx(20.0f);
        }
    }
}
