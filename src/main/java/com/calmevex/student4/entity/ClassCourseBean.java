/*
 * Answer listing one DataBean per class, pairing the class id with its course type.
 */
package com.calmevex.student4.entity;

import java.util.List;

public class ClassCourseBean extends BaseBean {

    /**
     * Null unless filled from the answer.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int classId;
        private int courseType;

        public int getClassId() {
            return classId;
        }

        public int getCourseType() {
            return courseType;
        }
    }
}
