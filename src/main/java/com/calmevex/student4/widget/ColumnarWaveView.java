/*
 * Draws four rounded vertical bars centered on the view's middle line as a sound level indicator.
 * onSizeChanged fits the bar width to the view, and setSound turns a volume value into a height
 * cap, gives each bar a random height below it and redraws.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import com.calmevex.student4.R;

import java.util.Random;

public class ColumnarWaveView extends View {

    private Paint barPaint;
    private int barCount = 4;
    private int barWidth = AppUtils.dpToPx(5f);
    private int barUnit = AppUtils.dpToPx(10f);

    /**
     * Five starting heights, but onDraw reads only the first barCount entries.
     */
    private int[] barHeights = {barUnit, barUnit * 2, barUnit, barUnit * 2, barUnit};

    private int viewWidth;
    private int viewHeight;

    private int soundLevel = 2;
    private boolean fake;

    public ColumnarWaveView(Context context) {
        super(context);
        initPaint(context);
    }

    public ColumnarWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public ColumnarWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        barPaint = new Paint();
        barPaint.setColor(ContextCompat.getColor(context, R.color.columnar_wave_color));
        barPaint.setAntiAlias(true);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 保存当前的画布状态
        int saveCount = canvas.save();

        for (int i = 0; i < barCount; i++) {
            // Bars sit at odd multiples of the bar width; e.g. view width 80 gives barWidth 10 and
            // centers at 10, 30, 50 and 70.
            int x = (2 * i + 1) * barWidth;
            // Each bar runs from center minus half its height to center plus half; the round caps
            // add half a bar width beyond each end.
            canvas.drawLine(x,
                    viewHeight / 2f - barHeights[i] / 2f,
                    x,
                    viewHeight / 2f + barHeights[i] / 2f, barPaint);
        }

        //绘制完毕,恢复画布
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();

        // Eight bar widths fill the view: four bars with a gap of one width between them.
        barWidth = viewWidth / barCount / 2;
        barPaint.setStrokeWidth(barWidth);
    }

    public void setFake(boolean fake) {
        // Stores the flag and sets the bar color, which shows on the next draw.
        this.fake = fake;
        if (this.fake) {
            barPaint.setColor(0xb3ffffff);
        } else {
            barPaint.setColor(0xb3ffffff);
        }
    }

    /**
     * 设置声音
     *
     * @param value 音量值
     */
    public void setSound(float value) {
        // value is a fraction of the view height; e.g. 0.5 on a 120-pixel view gives 60, which is
        // then raised to at least barUnit.
        soundLevel = (int) (value * viewHeight);
        if (soundLevel < barUnit) {
            soundLevel = barUnit;
        }

        // Capping at height minus one bar width leaves room for the two round caps, so the tallest
        // bar stays inside the view.
        if (soundLevel > viewHeight - barWidth) {
            soundLevel = viewHeight - barWidth;
        }
        if (soundLevel <= 0) {
            return;
        }

        Random random = new Random();
        // Each bar gets an independent random height in [0, soundLevel) since nextInt excludes its
        // bound; a height of 0 still shows as a dot from the caps.
        for (int i = 0; i < barCount; i++) {
            // nextInt needs soundLevel > 0. Before layout viewHeight is 0, so the clamp yields
            // −barWidth; the early return above skips that case.
            barHeights[i] = random.nextInt(soundLevel);
        }

        invalidate();
    }
}
