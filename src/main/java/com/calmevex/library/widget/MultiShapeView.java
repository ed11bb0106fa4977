/*
 * Clips the image to an oval that fills the view's bounds, so a square view shows a circle and any
 * other shape an ellipse.
 */
package com.calmevex.library.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆形图片（头像、封面）
 */
public class MultiShapeView extends AppCompatImageView {

    public MultiShapeView(Context context) {
        this(context, null);
    }

    public MultiShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Read from the view's current size each time the outline is requested, so the
                // oval follows resizes.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        // Without this the outline only shapes the shadow; this makes drawing clip to the oval.
        setClipToOutline(true);
    }
}
