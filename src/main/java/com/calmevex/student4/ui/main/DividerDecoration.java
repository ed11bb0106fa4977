/*
 * Draws a light grey line along the bottom edge of each attached RecyclerView child except the
 * last, on top of the item content because it draws in onDrawOver.
 */
package com.calmevex.student4.ui.main;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class DividerDecoration extends RecyclerView.ItemDecoration {
    final StudentFragment fragment;

    DividerDecoration(StudentFragment fragment) {
        this.fragment = fragment;
    }

    Paint p = new Paint();

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        p.setColor(0xffe5e5e5);
        int size = parent.getChildCount();
        // Stopping at size - 1 leaves the last attached child without a line: with three children,
        // lines go under children 0 and 1.
        for (int i = 0; i < size - 1; i++) {
            View child = parent.getChildAt(i);
            float left = child.getX();
            float top = child.getY();
            c.drawLine(left, top + child.getHeight(), child.getWidth(), child.getY() + child.getHeight(), p);
        }
    }
}
