package com.calmevex.student4.entity;

import java.util.List;

/**
 * A stroke on the blackboard. Points are in courseware coordinates (coursewareWidth by
 * coursewareHeight); penColor is a colour string such as "#FF0000". One point draws a dot.
 */
public class DrawLineBean {

    private int coursewareWidth;
    private int coursewareHeight;
    private int penWidth;
    private String penColor;
    private List<PointsBean> points;

    public int getCoursewareHeight() {
        return coursewareHeight;
    }

    public int getCoursewareWidth() {
        return coursewareWidth;
    }

    public String getPenColor() {
        return penColor;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public List<PointsBean> getPoints() {
        return points;
    }

    public static class PointsBean {

        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
