package com.calmevex.student4.entity;

import java.util.List;

/**
 * Today's supervision schedules, one tab each: schId selects the classes of a schedule and
 * schTime is the tab's text (e.g. "19:00-19:30").
 */
public class SchBean extends BaseBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int schId;
        private String schTime;

        public int getSchId() {
            return schId;
        }

        public String getSchTime() {
            return schTime;
        }
    }
}
