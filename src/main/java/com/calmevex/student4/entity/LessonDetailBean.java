package com.calmevex.student4.entity;

/**
 * The current state of one lesson, merged into the lesson list after a detail request.
 */
public class LessonDetailBean extends BaseBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int evaluateStatus;
        private LessonBean.ReplayInfoBean replayInfo;

        public int getEvaluateStatus() {
            return evaluateStatus;
        }

        public LessonBean.ReplayInfoBean getReplayInfo() {
            return replayInfo;
        }
    }
}
