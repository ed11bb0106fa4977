package com.calmevex.student4.entity;

/**
 * Envelope of every JSON answer. errorCode 0 means success; any other code comes with a message.
 * currentTime is the server time as "yyyy-MM-dd HH:mm:ss" in GMT+8.
 */
public class BaseBean {

    private int errorCode;
    private String message;
    private boolean success;
    private String currentTime;
    private long currentTimestamp;

    public String getCurrentTime() {
        return currentTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }
}
