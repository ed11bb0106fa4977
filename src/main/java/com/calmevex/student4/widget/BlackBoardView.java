/*
 * Renders a shared whiteboard from drawing commands given in courseware coordinates, scaling them
 * to a board size set through the setters. Strokes and text are painted permanently into an
 * offscreen bitmap sized in onSizeChanged, and onDraw copies that bitmap to the screen. drawLine
 * and drawText share one Paint, so a color, width or text size set by one call stays in force for
 * later calls whose bean leaves that value at zero or empty. The offscreen canvas exists only
 * after the first size change, so draw calls must come after layout.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.log.Logger;

import com.calmevex.student4.entity.DrawLineBean;
import com.calmevex.student4.entity.DrawTextBean;

import java.util.List;

public class BlackBoardView extends View {

    private Paint mPaint;

    /**
     * Canvas over mBitmap; every stroke and text command draws here instead of into the view's
     * canvas, so drawings survive redraws.
     */
    private Canvas mCanvas;

    private Bitmap mBitmap;

    private Paint mBitmapPaint;

    private Path mPath;

    /**
     * Board size used for all scaling; it changes only through setmWidth and setmHeight, not from
     * the view's measured size.
     */
    private int mWidth;

    private int mHeight;

    public BlackBoardView(Context context) {
        super(context);
        initPaint();
    }

    public BlackBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BlackBoardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setFilterBitmap(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getmHeight() {
        return mHeight;
    }


    public int getmWidth() {
        return mWidth;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    /**
     * Maps a courseware x to board pixels with integer math, truncating; e.g. x 500, board width
     * 960 and courseware width 1920 give 250. A courseware width of zero throws
     * ArithmeticException.
     */
    public int scaleX(int x, int coursewareWidth) {
        return  x * getmWidth() / coursewareWidth;
    }

    public int scaleY(int y, int coursewareHeight) {
        return y * getmHeight() / coursewareHeight;
    }

    /**
     * Scales by the height ratio, then enlarges by 1.2; e.g. size 20, board height 540 and
     * courseware height 1080 give 10 * 1.2 = 12.
     */
    private float scaleFontSize(int size, int coursewareHeight) {
        return (size * 1.0f * getmHeight() / coursewareHeight) * 1.2f;
    }

    /**
     * Scales the pen by the square root of the area ratio, e.g. pen 4 at a quarter of the area
     * gives 2. Uses the stored mWidth and mHeight.
     */
    private float computeStrokeWidth(int penWidth, int coursewareWidth, int coursewareHeight) {
        return (float) Math.sqrt((double)penWidth * penWidth * getmHeight() * getmWidth() / (coursewareWidth * coursewareHeight));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Logger.log("----> BlackBoard onSizeChanged");
        try {
            // A new bitmap replaces the old one on every size change, so anything drawn before is
            // dropped; a zero width or height makes createBitmap throw, which is caught and leaves
            // the previous bitmap and canvas in place.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
                // mPath is reset at the end of each drawLine, so this normally adds nothing over
                // the bitmap.
                canvas.drawPath(mPath, mPaint);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void drawLine(DrawLineBean bean) {
        if (bean == null) {
            return;
        }
        int coursewareWidth = bean.getCoursewareWidth();
        int coursewareHeight = bean.getCoursewareHeight();
        mPaint.setStyle(Paint.Style.STROKE);
        if (bean.getPenWidth() != 0)
            mPaint.setStrokeWidth(computeStrokeWidth(bean.getPenWidth(), coursewareWidth, coursewareHeight));
        if (bean.getPenColor() != null && !bean.getPenColor().equals(""))
            mPaint.setColor(Color.parseColor(bean.getPenColor()));
        List<DrawLineBean.PointsBean> points = bean.getPoints();
        if (points == null || 0 >= points.size()) {
            return;
        } else if (points.size() == 1) {//画点
            Logger.log("---> draw point");
            // A single point becomes a dot as wide as the stroke, round because of the round cap.
            mCanvas.drawPoint(scaleX(points.get(0).getX(), coursewareWidth), scaleY(points.get(0).getY(), coursewareHeight), mPaint);
        } else { //画线
            Logger.log("---> draw line");
            mPath.moveTo(scaleX(points.get(0).getX(), coursewareWidth), scaleY(points.get(0).getY(), coursewareHeight));
            for (int i = 1; i < points.size(); i++) {
                int boardX = scaleX(points.get(i - 1).getX(), coursewareWidth);
                int boardY = scaleY(points.get(i - 1).getY(), coursewareHeight);
                int x = scaleX(points.get(i).getX(), coursewareWidth);
                int y = scaleY(points.get(i).getY(), coursewareHeight);
                // Each step uses the previous point as the control point and ends at the midpoint
                // to the current point, which smooths corners; for scaled points (0,0), (10,0),
                // (10,10) the path goes to (5,0) then (10,5), ending at the last midpoint rather
                // than the last point.
                mPath.quadTo(boardX, boardY, (x + boardX) * 1.0f / 2, (y + boardY) * 1.0f / 2);
            }
            mCanvas.drawPath(mPath, mPaint);
            // Clearing the path once it is committed to the bitmap keeps onDraw from painting it
            // again and keeps the next line from joining it.
            mPath.reset();
        }
        // Schedules onDraw so the updated bitmap appears.
        invalidate();
    }

    public void drawText(DrawTextBean bean) {
        Logger.log("---> draw text");
        if (bean == null) {
            return;
        }
        int coursewareWidth = bean.getCoursewareWidth();
        int coursewareHeight = bean.getCoursewareHeight();
        mPaint.setStyle(Paint.Style.FILL);
        if (bean.getFontSize() != 0)
            mPaint.setTextSize(scaleFontSize(bean.getFontSize(), coursewareHeight));
        if (bean.getColor() != null && !bean.getColor().equals("")) {
            mPaint.setColor(Color.parseColor(bean.getColor()));
        }
        int x = scaleX(bean.getX(), coursewareWidth);
        int y = scaleY(bean.getY(), coursewareHeight);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Moves y from the box top to a baseline that centers the glyphs in the box: half the
        // scaled box height, plus half the font height minus the descent; e.g. ascent -30 and
        // descent 8 put the baseline 11 pixels below the box center. The box height is halved in
        // integers before scaling.
        y = y + scaleY(bean.getHeight() / 2, coursewareHeight) + (int) ((metrics.descent - metrics.ascent) / 2 - metrics.descent);
        if (bean.getText() != null)
            mCanvas.drawText(bean.getText(), x, y, mPaint);
        invalidate();
    }

    public void clear() {
        if (mBitmap != null)
            mBitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }
}
