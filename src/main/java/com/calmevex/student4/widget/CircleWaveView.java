/*
 * Draws a pulsing two-ring wave: two white stroked circles centered in the view, whose radii and
 * opacity follow a looping 0-to-1 animation value. A linear, endlessly repeating one-second
 * ValueAnimator feeds WaveUpdateListener, which writes animatedFraction and invalidates; onDraw
 * derives every ring property from that fraction alone. The animation runs while the view is
 * visible or focused and stops on losing focus, on becoming invisible, or on detaching, which also
 * drops the listener.
 */
package com.calmevex.student4.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import app.util.AppUtils;

/**
 * 说明:圆形声波
 */
public class CircleWaveView extends AppCompatImageView {

    private Paint outerPaint;
    private Paint innerPaint;

    private ValueAnimator animator;
    private ValueAnimator.AnimatorUpdateListener updateListener;

    private float innerRadius;
    private float outerRadius;
    private float innerAlpha = 0f;
    private float outerAlpha = 0f;

    private int duration;

    private float viewWidth;
    private float viewHeight;

    /**
     * Current animation value in [0, 1]; written by WaveUpdateListener and read by onDraw, so it
     * is package-private.
     */
    float animatedFraction;

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimator();
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimator();
    }

    /**
     * 开始动画
     */
    private void startAnimation() {

        // Recreates the listener if detaching cleared it, so the view can animate again after
        // being reattached and shown.
        if (animator != null) {
            if (updateListener == null) {
                updateListener = new WaveUpdateListener(this);
            }
            animator.addUpdateListener(updateListener);
            animator.start();
        }

    }

    /**
     * 停止动画
     */
    private void stopAnimation() {

        if (animator != null) {
            // Removing the listener before end() keeps end()'s final value from reaching the view,
            // so the last drawn frame stays as it was.
            animator.removeUpdateListener(updateListener);
            animator.end();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        //停止动画
        stopAnimation();
        // Dropping the listener, which holds this view, means startAnimation builds a fresh one if
        // the view is shown again.
        updateListener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 保存当前的画布状态
        int sc = canvas.save();

        //修改当前的半径
        innerRadius = (viewWidth * 0.75f / 2) + viewWidth * 0.75f / 20 * animatedFraction;
        // Both radii grow by a tenth of their base during a cycle and depend on the width only;
        // for width 200 the inner ring goes from 75 to 82.5 and the outer from 87.5 to 96.25.
        outerRadius = (viewWidth * 0.875f / 2) + viewWidth * 0.875f / 20 * animatedFraction;
        outerAlpha = 0f;
        innerAlpha = 0f;
        // Inner opacity rises linearly to full at 0.5 and falls back to zero at 1; e.g. fraction
        // 0.25 gives 0.5, alpha 127.
        if (animatedFraction > 0.5f) {
            innerAlpha = (1 - animatedFraction) / 0.5f;
        } else {
            innerAlpha = animatedFraction / 0.5f;
        }

        // The outer ring stays hidden in the first half, peaks at 0.4 opacity at 0.75 and fades
        // out by 1; e.g. fraction 0.6 gives 0.16, alpha 40.
        if (animatedFraction > 0.75f) {
            outerAlpha = (1f - animatedFraction) / 0.25f * 0.4f;
        } else if (animatedFraction >= 0.5f) {
            outerAlpha = (animatedFraction - 0.5f) / 0.25f * 0.4f;
        }

        outerPaint.setAlpha((int) (outerAlpha * 255));
        innerPaint.setAlpha((int) (innerAlpha * 255));
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, outerRadius, outerPaint);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, innerRadius, innerPaint);

        //绘制完毕,恢复画布
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored size drives the center and radii in onDraw.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void initAnimator() {
        //动画时间
        duration = 1000;

        //初始化动画
        animator = new ValueAnimator();
        // Runs from 0 to 1, so the animated value is directly the cycle fraction that onDraw
        // expects.
        animator = ValueAnimator.ofFloat(0f, 1f);
        //无限循环
        animator.setRepeatCount(ValueAnimator.INFINITE);
        //设置动画时间
        animator.setDuration(duration);
        animator.setDuration(duration);
        //线性插值器
        animator.setInterpolator(new LinearInterpolator());

        outerPaint = new Paint();
        outerPaint.setColor(Color.WHITE);
        outerPaint.setAntiAlias(true);
        outerPaint.setStrokeWidth(AppUtils.dpToPx(2f));
        outerPaint.setStyle(Paint.Style.STROKE);

        innerPaint = new Paint();
        innerPaint.setColor(Color.WHITE);
        innerPaint.setAntiAlias(true);
        innerPaint.setStrokeWidth(AppUtils.dpToPx(2f));
        innerPaint.setStyle(Paint.Style.STROKE);

        // Created up front so the first startAnimation can attach it directly.
        updateListener = new WaveUpdateListener(this);
    }
}
