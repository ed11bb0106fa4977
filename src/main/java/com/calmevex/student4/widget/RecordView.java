/*
 * Draws a ring over an image that fills clockwise from the top as a ValueAnimator moves progress
 * from 0 to 1. startAnimation registers the update listener and starts the animator, which stores
 * the fraction and redraws on each frame, and reset cancels it and empties the ring. Stroke width
 * follows the view height and is recomputed on each size change.
 */
package com.calmevex.student4.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.calmevex.student4.R;

public class RecordView extends AppCompatImageView {
    private int width;
    private int height;
    private int strokeWidth;
    private int totalTime = 5;
    private Paint paint;
    private Context context;
    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener updateListener;
    /**
     * Share of the ring to draw, from 0 to 1; the arc sweeps 360 times this value.
     */
    float progress;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        paint = new Paint();
        animator = new ValueAnimator();
        animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setRepeatCount(0);
        animator.setInterpolator(new LinearInterpolator());
        updateListener = animation -> {
            progress = animation.getAnimatedFraction();
            invalidate();
        };
    }

    public void reset() {
        if (null != animator) {
            animator.cancel();
            progress = 0;
            invalidate();
        }
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public int getTotalTime() {
        return totalTime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawProgress(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();

        height = getHeight();
        // The stroke is 5/75 of the height, so a height of 150 gives 10; this replaces any value
        // set through setStrokeWidth.
        strokeWidth = (int) (5f * height / 75);
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
        // The value goes to the animator unchanged, and ValueAnimator reads a duration in
        // milliseconds.
        animator.setDuration(totalTime);
    }

    private void drawProgress(Canvas canvas) {
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(ContextCompat.getColor(context, R.color.record_view_color));
        // The oval is inset by 1.3 stroke widths left and right, 1 at the top and 1.6 at the
        // bottom, so stroke 10 on a 150 by 150 view spans 13,10 to 137,134.
        RectF rf = new RectF(
                strokeWidth * 1.3f,
                strokeWidth * 1f,
                getWidth() - strokeWidth * 1.3f,
                getHeight() - strokeWidth * 1.6f
        );
        // A start angle of -90 is the top of the oval, and progress 0.25 sweeps 90 degrees.
        canvas.drawArc(rf, -90, 360 * progress, false, paint);
    }

    /**
     * 包外开启动画
     */
    public void startAnimation() {
        if (null != animator) {
            animator.addUpdateListener(updateListener);
            animator.start();
        }
    }
}
