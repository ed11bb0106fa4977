/*
 * Models one lesson as Serializable, so a whole instance can travel as an Intent extra. Server
 * fields are private and have getters. Six of them also have setters, including evaluateStatus and
 * replayInfo, which match LessonDetailBean.DataBean and are written when a detail is merged. The
 * four public fields hold values the client adds from the course, plus the detail flag. They are
 * ordinary fields, so they are serialized with the rest.
 */
package com.calmevex.student4.entity;

import java.io.Serializable;

/**
 * One scheduled lesson; passed between screens as the "class_room_sch" extra. Times are epoch
 * milliseconds. level, courseType and courseEnName are also filled in by the client from the
 * course the lesson belongs to, and wasDetail marks a lesson whose detail was already fetched.
 */
public class LessonBean implements Serializable {

    private int classSchId;
    private int classId;
    private int coursePattern;
    private int lesson;
    private int unit;
    private int index;
    private int status;
    private int duty;
    private int workStatus;
    private int evaluateStatus;
    private String courseTypeName;
    private String courseCnName;
    /**
     * Epoch milliseconds; e.g. endTime minus startTime of 1800000 is a 30-minute lesson.
     */
    private long startTime;
    private long endTime;
    private boolean finishLesson;
    private boolean locked;
    private boolean showClassTime;
    private boolean waitingStudy;
    /**
     * Both nested types implement Serializable too, since serializing a lesson also writes any
     * non-null nested object and would throw NotSerializableException otherwise.
     */
    private ReplayInfoBean replayInfo;
    private TchInfoBean tchInfo;

    /**
     * level, courseType and courseEnName take the values of the same-named fields of
     * LessonListBean.DataBean, the course the lesson belongs to.
     */
    public int level;
    public int courseType;
    public String courseEnName;
    /**
     * Defaults to false, so a freshly parsed lesson counts as not yet detailed.
     */
    public boolean wasDetail;

    public int getClassId() {
        return classId;
    }

    public int getClassSchId() {
        return classSchId;
    }

    public String getCourseCnName() {
        return courseCnName;
    }

    public int getCoursePattern() {
        return coursePattern;
    }

    /**
     * Reads the public courseType field, the one filled in from the course, not a private server
     * field.
     */
    public int getCourseType() {
        return courseType;
    }

    public String getCourseTypeName() {
        return courseTypeName;
    }

    public int getDuty() {
        return duty;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEvaluateStatus() {
        return evaluateStatus;
    }

    public int getIndex() {
        return index;
    }

    public int getLesson() {
        return lesson;
    }

    public ReplayInfoBean getReplayInfo() {
        return replayInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public TchInfoBean getTchInfo() {
        return tchInfo;
    }

    public int getUnit() {
        return unit;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public boolean isFinishLesson() {
        return finishLesson;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isShowClassTime() {
        return showClassTime;
    }

    public boolean isWaitingStudy() {
        return waitingStudy;
    }

    public void setDuty(int duty) {
        this.duty = duty;
    }

    /**
     * Together with setReplayInfo, this takes values from LessonDetailBean.DataBean when a
     * lesson's detail is merged into the list.
     */
    public void setEvaluateStatus(int evaluateStatus) {
        this.evaluateStatus = evaluateStatus;
    }

    public void setLesson(int lesson) {
        this.lesson = lesson;
    }

    public void setReplayInfo(ReplayInfoBean replayInfo) {
        this.replayInfo = replayInfo;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    /**
     * The recording of a lesson; replayStatus 0 means none.
     */
    public static class ReplayInfoBean implements Serializable {

        private int replayStatus;
        private String videoUrl;

        public int getReplayStatus() {
            return replayStatus;
        }

        public String getVideoUrl() {
            return videoUrl;
        }
    }

    /**
     * Teacher name and portrait; both are null unless filled from the answer.
     */
    public static class TchInfoBean implements Serializable {

        private String name;
        private String portrait;

        public String getName() {
            return name;
        }

        public String getPortrait() {
            return portrait;
        }
    }
}
