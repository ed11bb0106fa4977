/*
 * Models one message in a class room session. It carries timing and error fields; the teacher,
 * assistant, student and auditor records; per-user switches for camera, microphone and H5; award
 * counts; the stage layout; a choice answer; drawing data; and seat names. The type nests inside
 * itself through clientTransSave, so one message can carry a list of others. Apart from the
 * accessors, isClassIsStarted, isPrepared and the RoomUserBean name helpers turn stored fields
 * into booleans or display strings, and clone makes a field-by-field copy of one user.
 */
package com.calmevex.student4.entity;

import android.text.TextUtils;

import java.util.List;

public class WSResultBean {

    private RoomUserBean assist;
    private int assistId;
    private String assistName;
    private List<AuditorBean> auditor;
    /**
     * One AwardBean per user, each holding count and totalCount.
     */
    private List<AwardBean> awardCount;
    /**
     * One ControlBean per user, pairing a userId with an int enabled flag; h5Enabled and
     * micphoneEnabled use the same shape.
     */
    private List<ControlBean> cameraEnabled;
    private String channelName;
    /**
     * Kept as a raw int; isClassIsStarted turns it into a boolean.
     */
    private int classIsStarted;
    private long classStartTime;
    /**
     * Nested list of this same type, so an element can itself hold a further clientTransSave list.
     */
    private List<WSResultBean> clientTransSave;
    //同行人地址
    private String companionUrl;
    private int coursePattern;
    private String currentTime;
    /**
     * A long here, while WS7000Bean keeps its currentTimestamp as an int.
     */
    private long currentTimestamp;
    /**
     * A select and answer pair plus the userId it belongs to; see ChoiceBean.
     */
    private ChoiceBean data;
    private DrawLineBean drawLine;
    private DrawTextBean drawText;
    private int enabled;
    private long endTime;
    private int errorCode;
    private int errorType;
    private String h5CoursewareUrl;
    private List<ControlBean> h5Enabled;
    //心跳间隔
    private int heartbeatInterval;
    private int isForce;
    private int isOnStage;
    //房间续租时间
    private int leaseExpirationDuration;
    private List<ControlBean> micphoneEnabled;
    private int msgTag;
    private int pageIndex;
    //是否需要用作断线重连时间差的时间戳
    private int reconnect;
    /**
     * Seat entries, each with a display name and a portrait string; see SeatBean.
     */
    private List<SeatBean> seatInfo;
    private String select;
    //server限制socket服务的时间据开课结束的时间，服务于无效房间的清扫
    private int socketCloseTime;
    private StageDataBean stageData;
    private int stageIndex;
    private long startTime;
    private int stuId;
    private List<RoomUserBean> student;
    private RoomUserBean studentN;
    private RoomUserBean teacher;
    private int type;
    private int userId;
    private String uuid;

    /**
     * Getters return the stored references, so a list or nested bean handed out can be changed by
     * the caller, and the change shows in this message.
     */
    public RoomUserBean getAssist() {
        return assist;
    }

    public int getAssistId() {
        return assistId;
    }

    public String getAssistName() {
        return assistName;
    }

    public List<AuditorBean> getAuditor() {
        return auditor;
    }

    public List<AwardBean> getAwardCount() {
        return awardCount;
    }

    public List<ControlBean> getCameraEnabled() {
        return cameraEnabled;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Only the exact value 1 maps to true; 0, 2 or -1 all give false. For example,
     * setClassIsStarted(2) followed by isClassIsStarted() returns false.
     */
    public boolean isClassIsStarted() {
        return classIsStarted == 1 ? true : false;
    }

    public long getClassStartTime() {
        return classStartTime;
    }

    /**
     * Returns the stored nested list itself, or null if it was never set.
     */
    public List<WSResultBean> getClientTransSave() {
        return clientTransSave;
    }

    public String getCompanionUrl() {
        return companionUrl;
    }

    public int getCoursePattern() {
        return coursePattern;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public long getCurrentTimestamp() {
        return currentTimestamp;
    }

    public ChoiceBean getData() {
        return data;
    }

    public DrawLineBean getDrawLine() {
        return drawLine;
    }

    public DrawTextBean getDrawText() {
        return drawText;
    }

    public int getEnabled() {
        return enabled;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getH5CoursewareUrl() {
        return h5CoursewareUrl;
    }

    public List<ControlBean> getH5Enabled() {
        return h5Enabled;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public int getIsForce() {
        return isForce;
    }

    public int getIsOnStage() {
        return isOnStage;
    }

    public int getLeaseExpirationDuration() {
        return leaseExpirationDuration;
    }

    public List<ControlBean> getMicphoneEnabled() {
        return micphoneEnabled;
    }

    public int getMsgTag() {
        return msgTag;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getReconnect() {
        return reconnect;
    }

    public List<SeatBean> getSeatInfo() {
        return seatInfo;
    }

    public String getSelect() {
        return select;
    }

    public int getSocketCloseTime() {
        return socketCloseTime;
    }

    public StageDataBean getStageData() {
        return stageData;
    }

    public int getStageIndex() {
        return stageIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStuId() {
        return stuId;
    }

    public List<RoomUserBean> getStudent() {
        return student;
    }

    public RoomUserBean getStudentN() {
        return studentN;
    }

    public RoomUserBean getTeacher() {
        return teacher;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Setters store the given reference or value without copying or null checks.
     */
    public void setAssist(RoomUserBean assist) {
        this.assist = assist;
    }

    public void setAssistId(int assistId) {
        this.assistId = assistId;
    }

    public void setAssistName(String assistName) {
        this.assistName = assistName;
    }

    public void setAuditor(List<AuditorBean> auditor) {
        this.auditor = auditor;
    }

    public void setAwardCount(List<AwardBean> awardCount) {
        this.awardCount = awardCount;
    }

    public void setCameraEnabled(List<ControlBean> cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Takes the raw int, so any value other than 1 reads back as not started through
     * isClassIsStarted.
     */
    public void setClassIsStarted(int classIsStarted) {
        this.classIsStarted = classIsStarted;
    }

    public void setClassStartTime(long classStartTime) {
        this.classStartTime = classStartTime;
    }

    public void setClientTransSave(List<WSResultBean> clientTransSave) {
        this.clientTransSave = clientTransSave;
    }

    public void setCompanionUrl(String companionUrl) {
        this.companionUrl = companionUrl;
    }

    public void setCoursePattern(int coursePattern) {
        this.coursePattern = coursePattern;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setCurrentTimestamp(long currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public void setData(ChoiceBean data) {
        this.data = data;
    }

    public void setDrawLine(DrawLineBean drawLine) {
        this.drawLine = drawLine;
    }

    public void setDrawText(DrawTextBean drawText) {
        this.drawText = drawText;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setH5CoursewareUrl(String h5CoursewareUrl) {
        this.h5CoursewareUrl = h5CoursewareUrl;
    }

    public void setH5Enabled(List<ControlBean> h5Enabled) {
        this.h5Enabled = h5Enabled;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    public void setIsForce(int isForce) {
        this.isForce = isForce;
    }

    public void setIsOnStage(int isOnStage) {
        this.isOnStage = isOnStage;
    }

    public void setLeaseExpirationDuration(int leaseExpirationDuration) {
        this.leaseExpirationDuration = leaseExpirationDuration;
    }

    public void setMicphoneEnabled(List<ControlBean> micphoneEnabled) {
        this.micphoneEnabled = micphoneEnabled;
    }

    public void setMsgTag(int msgTag) {
        this.msgTag = msgTag;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setReconnect(int reconnect) {
        this.reconnect = reconnect;
    }

    public void setSeatInfo(List<SeatBean> seatInfo) {
        this.seatInfo = seatInfo;
    }

    public void setSelect(String select) {
        this.select = select;
    }

    public void setSocketCloseTime(int socketCloseTime) {
        this.socketCloseTime = socketCloseTime;
    }

    public void setStageData(StageDataBean stageData) {
        this.stageData = stageData;
    }

    public void setStageIndex(int stageIndex) {
        this.stageIndex = stageIndex;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStuId(int stuId) {
        this.stuId = stuId;
    }

    public void setStudent(List<RoomUserBean> student) {
        this.student = student;
    }

    public void setStudentN(RoomUserBean studentN) {
        this.studentN = studentN;
    }

    public void setTeacher(RoomUserBean teacher) {
        this.teacher = teacher;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * An auditor's names, portrait, online flag and user id, held as public fields with no
     * accessors.
     */
    public static class AuditorBean {
        public String cnName;
        public String enName;
        public int online;
        public String portrait;
        public int userId;
    }

    /**
     * Stage layout: width, height and a total count, a StagePosition list, a list of StageBean
     * entries, and one further StageBean in user.
     */
    public static class StageDataBean {
        public int height;
        public List<StagePosition> position;
        public List<StageBean> stage;
        public int total;
        public StageBean user;
        public int width;
    }

    /**
     * One participant's profile and per-user switches. The fields are public and written directly;
     * the helper methods below only read them.
     */
    public static class RoomUserBean implements Cloneable {
        public int awardCount;
        public String cnName;
        public String enName;
        public int h5Enabled;
        public int isPrepare;
        public String nickname;
        public int online;
        public String portrait;
        public int sex;
        public int userId;
        /**
         * Microphone and camera start at 1, while every other int field here starts at 0.
         */
        public int micphoneEnabled = 1;
        public int cameraEnabled = 1;

        public boolean isNewTch = false;

        /**
         * Picks the first non-empty value of nickname, enName and cnName; TextUtils.isEmpty treats
         * null and "" alike. For example, nickname "" and enName "Tom" give "Tom"; if all three
         * are null the result is "", not null.
         */
        public String getFullName() {
            if (!TextUtils.isEmpty(nickname)) {
                return nickname;
            } else if (!TextUtils.isEmpty(enName)) {
                return enName;
            } else if (!TextUtils.isEmpty(cnName)) {
                return cnName;
            } else {
                return "";
            }
        }

        /**
         * Uses enName only, ignoring nickname and cnName, and returns "" rather than null when
         * enName is missing.
         */
        public String getName() {
            if (!TextUtils.isEmpty(enName)) {
                return enName;
            } else {
                return "";
            }
        }

        /**
         * Like getFullName but without the cnName fallback, so a user with only cnName set gets
         * "".
         */
        public String getNickName() {
            if (!TextUtils.isEmpty(nickname)) {
                return nickname;
            } else if (!TextUtils.isEmpty(enName)) {
                return enName;
            } else {
                return "";
            }

        }

        /**
         * Returns the field as stored, which may be null or empty, unlike the name helpers.
         */
        public String getPortrait() {
            return portrait;
        }

        /**
         * True only when isPrepare equals 1.
         */
        public boolean isPrepared() {
            return isPrepare == 1 ? true : false;
        }

        @Override
        public String toString() {
            // Prints only userId and online, for example userId=5; online=1; and leaves the names
            // out.
            return "userId=" + userId + "; online=" + online + "; ";
        }

        /**
         * Shallow copy taken through Object.clone. The int fields are copied, and the String
         * fields in the copy point to the same String objects. Because the class implements
         * Cloneable, super.clone does not throw here.
         */
        @Override
        public RoomUserBean clone() throws CloneNotSupportedException {
            RoomUserBean userBean = null;
            try {
                userBean = (RoomUserBean) super.clone();
            } catch (CloneNotSupportedException e) {
                // Reached only if super.clone throws, in which case the method returns null
                // instead of rethrowing.
                e.printStackTrace();
            }
            return userBean;
        }
    }

    /**
     * A per-user on/off pair used by the camera, microphone and H5 lists above.
     */
    public static class ControlBean {
        public int enabled;
        public int userId;
    }

    /**
     * Per-user award tally, with count and totalCount side by side.
     */
    public static class AwardBean {
        public int count;
        public int totalCount;
        public int userId;
    }

    /**
     * One stage entry: a user id, that user's role, the stage slot index and an int action.
     */
    public static class StageBean {
        public int action;
        public int role;
        public int stageIndex;
        public int userId;
    }

    public static class ChoiceBean {
        //select   A
        //answer   A
        //userId
        public String answer;
        public String select;
        public int userId;
    }

    public static class SeatBean {
        //name  "Tom"
        //portrait ""
        public String name;
        public String portrait;
    }
}
