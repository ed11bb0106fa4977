/*
 * One option of a question: its index plus image and audio strings, each null when absent.
 */
package com.calmevex.student4.entity;

public class OptionBean {

    private int index;
    private String image;
    private String audio;

    public String getAudio() {
        return audio;
    }

    public String getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }
}
