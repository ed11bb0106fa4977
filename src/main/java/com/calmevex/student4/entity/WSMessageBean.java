/*
 * Holds one WebSocket message as a plain mutable bean. Each field has a getter and a setter that
 * read or store it with no checks, so a JSON mapper or a caller can fill it field by field.
 */
package com.calmevex.student4.entity;

import java.util.List;

/**
 * WebSocket 返回的消息
 */

public class WSMessageBean {

    private String currentTime;
    private String role;
    private int currentTimestamp;
    /**
     * The int fields read 0 until set, so a 0 here cannot be told apart from a value that was
     * never filled in.
     */
    private int errorCode;
    private int msgTag;
    private String uuid;
    private int roomId;
    /**
     * The setter keeps the caller's list reference and the getter returns that same list, so
     * changes made through either show up in this bean. It is null until set.
     */
    private List<WSResultBean> clientTransSave;

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public int getCurrentTimestamp() {
        return currentTimestamp;
    }

    public void setCurrentTimestamp(int currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getMsgTag() {
        return msgTag;
    }

    public void setMsgTag(int msgTag) {
        this.msgTag = msgTag;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public List<WSResultBean> getClientTransSave() {
        return clientTransSave;
    }

    public void setClientTransSave(List<WSResultBean> clientTransSave) {
        this.clientTransSave = clientTransSave;
    }
}
