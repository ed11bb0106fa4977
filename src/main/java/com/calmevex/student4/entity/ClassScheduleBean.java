/*
 * Answer holding a class's schedule. DataBean carries the course progress unit and the list of
 * ClassSchBean lessons. Each lesson has an id, index values and its date and times kept as
 * strings.
 */
package com.calmevex.student4.entity;

import java.util.List;

/**
 * The lessons of a class. classDate is "yyyy-MM-dd", startTime and endTime are "HH:mm".
 */
public class ClassScheduleBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int courseProgressUnit;
        /**
         * Null unless filled from the answer, so check it before iterating.
         */
        private List<ClassSchBean> classSchVOS;

        public List<ClassSchBean> getClassSchVOS() {
            return classSchVOS;
        }

        public int getCourseProgressUnit() {
            return courseProgressUnit;
        }
    }

    public static class ClassSchBean {

        private int id;
        private int index;
        private int soonLessonIndex;
        /**
         * classDate, startTime and endTime stay as text; any comparison with a clock time first
         * needs parsing in the formats named above.
         */
        private String classDate;
        private String startTime;
        private String endTime;

        public String getClassDate() {
            return classDate;
        }

        public String getEndTime() {
            return endTime;
        }

        public int getId() {
            return id;
        }

        public int getIndex() {
            return index;
        }

        public int getSoonLessonIndex() {
            return soonLessonIndex;
        }

        public String getStartTime() {
            return startTime;
        }
    }
}
