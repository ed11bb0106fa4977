/*
 * Answer of the recommendation request: the BaseBean envelope plus a list of items whose fields
 * have getters only and are filled from the JSON body.
 */
package com.calmevex.student4.entity;

import java.util.List;

/**
 * Recommended items. type 1 is a lesson to review; other types show firstTitle and secondTitle.
 */
public class RecommendBean extends BaseBean {

    private List<Data> data;

    /**
     * null when the answer carries no data field, since nothing here gives the list a default.
     */
    public List<Data> getData() {
        return data;
    }

    public static class Data {

        private int type;
        /**
         * Schedule id of the class, sent under the same name that getClassRoom uses for its query
         * parameter.
         */
        private int classSchId;
        private int level;
        private int unit;
        private int lesson;
        private int courseType;
        /**
         * courseTypeName is the readable name that comes alongside the numeric courseType.
         */
        private String courseTypeName;
        private String courseName;
        private String firstTitle;
        private String secondTitle;

        public int getClassSchId() {
            return classSchId;
        }

        public String getCourseName() {
            return courseName;
        }

        public int getCourseType() {
            return courseType;
        }

        public String getCourseTypeName() {
            return courseTypeName;
        }

        public String getFirstTitle() {
            return firstTitle;
        }

        public int getLesson() {
            return lesson;
        }

        public int getLevel() {
            return level;
        }

        public String getSecondTitle() {
            return secondTitle;
        }

        public int getType() {
            return type;
        }

        public int getUnit() {
            return unit;
        }
    }
}
