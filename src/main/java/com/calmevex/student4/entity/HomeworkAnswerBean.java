package com.calmevex.student4.entity;

import java.util.List;

/**
 * Body of a homework submission: the homework id and one entry per answered question.
 */
public class HomeworkAnswerBean {

    private int id;
    private List<SubmitQuestionBean> questions;

    public void setId(int id) {
        this.id = id;
    }

    public void setQuestions(List<SubmitQuestionBean> questions) {
        this.questions = questions;
    }
}
