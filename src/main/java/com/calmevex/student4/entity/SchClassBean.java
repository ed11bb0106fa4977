/*
 * Carries a reply whose data is a list of class schedule entries. Each entry is a DataBean with
 * school, class and teacher ids, the class name, lesson, unit and level numbers, and a list of
 * StuData student records. Every accessor reads or writes one field as is, with no checks and no
 * copying.
 */
package com.calmevex.student4.entity;

import java.util.List;

public class SchClassBean extends BaseBean {

    /**
     * error_code : 0
     * error_type : 0
     * error_info :
     */

    private List<DataBean> data;

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this bean; null
     * until setData runs.
     */
    public List<DataBean> getData() {
        return data;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One schedule entry; its int fields start at 0 and its reference fields at null until set.
     */
    public static class DataBean {
        /**
         * schId : 4039319
         * classSchId : 6061621
         * classId : 2920271
         * className : Academic OnLine 4-Online 1-1
         * tchId : 3068487
         * tchName :
         * lesson : 4
         * unit : 1
         * level : 0
         * stuList : [{"stuName":"","duty":0}]
         * stuNames : []
         */

        private int schId;
        private int classSchId;
        private int classId;
        private String className;
        private int tchId;
        private String tchName;
        private int lesson;
        private int unit;
        private int level;
        private List<StuData> stuList;
        private List<String> stuNames;

        public int getClassId() {
            return classId;
        }

        public String getClassName() {
            return className;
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

        public int getSchId() {
            return schId;
        }

        /**
         * Hands out the stored list, not a copy.
         */
        public List<StuData> getStuList() {
            return stuList;
        }

        public int getTchId() {
            return tchId;
        }

        public String getTchName() {
            return tchName;
        }

        public int getUnit() {
            return unit;
        }

        public void setClassId(int classId) {
            this.classId = classId;
        }

        public void setClassName(String className) {
            this.className = className;
        }

        public void setClassSchId(int classSchId) {
            this.classSchId = classSchId;
        }

        public void setLesson(int lesson) {
            this.lesson = lesson;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setSchId(int schId) {
            this.schId = schId;
        }

        public void setStuList(List<StuData> stuList) {
            this.stuList = stuList;
        }

        public void setTchId(int tchId) {
            this.tchId = tchId;
        }

        public void setTchName(String tchName) {
            this.tchName = tchName;
        }

        public void setUnit(int unit) {
            this.unit = unit;
        }
    }

    /**
     * A student's name and an int duty value, each with a plain getter and setter pair.
     */
    public static class StuData {
        private int duty;
        private String stuName;

        public int getDuty() {
            return duty;
        }

        public String getStuName() {
            return stuName;
        }

        public void setDuty(int duty) {
            this.duty = duty;
        }

        public void setStuName(String stuName) {
            this.stuName = stuName;
        }
    }
}
