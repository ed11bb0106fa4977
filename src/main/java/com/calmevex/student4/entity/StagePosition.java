/*
 * Plain holder of a float rectangle (left, top, width, height) plus an int gravity.
 */
package com.calmevex.student4.entity;

/**
 * 台上人员的位置信息
 */
public class StagePosition {
    public float left;
    public float top;
    public float width;
    public float height;
    public int gravity;
}
