package com.calmevex.student4.entity;

/**
 * Text on the blackboard. x and y are the top left of a box of the given height, in courseware
 * coordinates; color is a colour string such as "#FF0000".
 */
public class DrawTextBean {

    private int coursewareWidth;
    private int coursewareHeight;
    private int fontSize;
    private String color;
    private int x;
    private int y;
    private int height;
    private String text;

    public String getColor() {
        return color;
    }

    public int getCoursewareHeight() {
        return coursewareHeight;
    }

    public int getCoursewareWidth() {
        return coursewareWidth;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getHeight() {
        return height;
    }

    public String getText() {
        return text;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
