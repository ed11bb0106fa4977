package com.calmevex.student4.entity;

import java.util.List;

/**
 * One homework question. type 2 is a speech question; others are choices. The stem may have any
 * of text, image and audio.
 */
public class QuestionBean {

    private int id;
    private int index;
    private int type;
    private String stemText;
    private String stemImage;
    private String stemAudio;
    private List<OptionBean> options;

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public List<OptionBean> getOptions() {
        return options;
    }

    public String getStemAudio() {
        return stemAudio;
    }

    public String getStemImage() {
        return stemImage;
    }

    public String getStemText() {
        return stemText;
    }

    public int getType() {
        return type;
    }
}
