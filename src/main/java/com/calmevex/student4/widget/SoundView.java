/*
 * Draws a volume meter of up to eight horizontal bars stacked upward from the bottom edge.
 * setVolume turns a level into a bar count on the UI thread and redraws, and onDraw sizes and
 * spaces the bars from the current height.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import com.calmevex.student4.R;

public class SoundView extends View {
    private float width;
    private float height;
    private Paint paint;
    int barCount = 0;
    long lastUpdate = 0;

    public SoundView(Context context) {
        super(context);
        initPaint(context);
    }

    public SoundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int i = canvas.save();
        // ypadding is a thirtieth of the height and each bar is twice that thick, so a height of
        // 300 gives ypadding 10 and stroke 20.
        float ypadding = height / 10f / 3;
        float xpadding = ypadding * 2;
        paint.setStrokeWidth(xpadding);
        for (int j = 0; j < barCount; j++) {
            // The listed bars are inset by ypadding and so drawn longer than the rest, which are
            // inset by xpadding.
            float startX = j == 0 || j == 2 || j == 4 || j == 5 || j == 7 || j == 9 ? ypadding : xpadding;
            // Bar j sits at the height minus (3j+1) times ypadding, so with ypadding 10 on a
            // 300-high view bar 0 is at y 290 and bar 7 at y 80.
            canvas.drawLine(startX, (height - (j * 3 + 1) * ypadding), width - startX, (height - (j * 3 + 1) * ypadding), paint);
        }
        canvas.restoreToCount(i);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    /**
     * 设置音量大小
     */
    public void setVolume(int voiceLevel) {
        // post runs the mapping on the UI thread, so setVolume can be called from another thread.
        post(() -> {
            int value;
            // Each step of 10 adds one bar: below 10, negatives included, gives 0, 35 gives 3, and
            // 80 or more gives 8.
            if (voiceLevel < 10) {
                value = 0;
            } else if (voiceLevel < 20) {
                value = 1;
            } else if (voiceLevel < 30) {
                value = 2;
            } else if (voiceLevel < 40) {
                value = 3;
            } else if (voiceLevel < 50) {
                value = 4;
            } else if (voiceLevel < 60) {
                value = 5;
            } else if (voiceLevel < 70) {
                value = 6;
            } else if (voiceLevel < 80) {
                value = 7;
            } else {
                value = 8;
            }
            barCount = value;
            invalidate();
        });
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.sound_view_color));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AppUtils.dpToPx(2f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

}
