package com.calmevex.student4.entity;

import java.util.List;

/**
 * One answered question. type 0 is a choice with checkIndexs, type 2 a speech answer with score.
 */
public class SubmitQuestionBean {

    private int type;
    private int id;
    private int index;
    private List<Integer> checkIndexs;
    private int score;

    public void setCheckIndexs(List<Integer> checkIndexs) {
        this.checkIndexs = checkIndexs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setType(int type) {
        this.type = type;
    }
}
