/*
 * Answer for one course's lessons. DataBean holds the course identity (id, names, level, unit and
 * type), the lesson to select first, the id of any waiting lesson and the list of LessonBean
 * entries.
 */
package com.calmevex.student4.entity;

import java.util.List;

/**
 * A course with its lessons. lastStudyLesson is the lesson number to select first;
 * waitingStudyClassSchId is above 0 when a lesson is waiting to be studied.
 */
public class LessonListBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int courseId;
        /**
         * level, courseType and courseEnName are the course values copied into each LessonBean's
         * public fields of the same names.
         */
        private int level;
        private int unit;
        private int courseType;
        /**
         * Compared with LessonBean.getLesson; e.g. 3 selects the lesson whose lesson number is 3.
         */
        private int lastStudyLesson;
        /**
         * A class schedule id, to be compared with LessonBean.getClassSchId; 0 means no lesson is
         * waiting.
         */
        private int waitingStudyClassSchId;
        private String courseName;
        private String courseCnName;
        private String courseEnName;
        /**
         * Null unless filled from the answer.
         */
        private List<LessonBean> lessons;

        public String getCourseCnName() {
            return courseCnName;
        }

        public String getCourseEnName() {
            return courseEnName;
        }

        public int getCourseId() {
            return courseId;
        }

        public String getCourseName() {
            return courseName;
        }

        public int getCourseType() {
            return courseType;
        }

        public int getLastStudyLesson() {
            return lastStudyLesson;
        }

        public List<LessonBean> getLessons() {
            return lessons;
        }

        public int getLevel() {
            return level;
        }

        public int getUnit() {
            return unit;
        }

        public int getWaitingStudyClassSchId() {
            return waitingStudyClassSchId;
        }
    }
}
