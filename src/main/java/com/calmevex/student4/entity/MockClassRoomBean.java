/*
 * Answer listing trial classes. Each Data entry holds the class and schedule ids, the level, unit
 * and lesson numbers, the teacher's name and the begin and end times.
 */
package com.calmevex.student4.entity;

import java.util.List;

/**
 * Trial classes. type 0 is a device test; times are epoch milliseconds.
 */
public class MockClassRoomBean extends BaseBean {

    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public static class Data {

        /**
         * Compare with 0 before using the class fields, since a device test is not a real lesson.
         */
        private int type;
        private int level;
        private int unit;
        private int lesson;
        private int classSchId;
        private int classId;
        private String tchName;
        /**
         * Epoch milliseconds; classEndTime minus classBeginTime gives the length, e.g. 2700000 is
         * 45 minutes.
         */
        private long classBeginTime;
        private long classEndTime;

        public long getClassBeginTime() {
            return classBeginTime;
        }

        public long getClassEndTime() {
            return classEndTime;
        }

        public int getClassId() {
            return classId;
        }

        public int getClassSchId() {
            return classSchId;
        }

        public int getLesson() {
            return lesson;
        }

        public int getLevel() {
            return level;
        }

        public String getTchName() {
            return tchName;
        }

        public int getType() {
            return type;
        }

        public int getUnit() {
            return unit;
        }
    }
}
