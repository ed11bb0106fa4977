/*
 * Answer holding one homework: its id and its list of QuestionBean entries. They are 0 and null
 * when not filled.
 */
package com.calmevex.student4.entity;

import java.util.List;

public class HomeworkBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private List<QuestionBean> questions;

        public int getId() {
            return id;
        }

        public List<QuestionBean> getQuestions() {
            return questions;
        }
    }
}
