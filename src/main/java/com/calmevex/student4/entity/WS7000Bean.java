/*
 * Holds one message envelope: the server time as a string and as an int, an error code, a message
 * tag, a role, a room id and a uuid, plus a clientTransSave list of WSResultBean entries. Each
 * accessor only reads or writes one field, with no checks.
 */
package com.calmevex.student4.entity;

import java.util.List;

public class WS7000Bean {
    /**
     * Same element type as WSResultBean's own clientTransSave list; the getter returns the stored
     * list, not a copy.
     */
    private List<WSResultBean> clientTransSave;
    private String currentTime;
    /**
     * Stored as an int, so it cannot hold values above Integer.MAX_VALUE, unlike the long
     * currentTimestamp in WSResultBean.
     */
    private int currentTimestamp;
    private int errorCode;
    private int msgTag;
    private String role;
    private int roomId;
    private String uuid;

    public List<WSResultBean> getClientTransSave() {
        return clientTransSave;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public int getCurrentTimestamp() {
        return currentTimestamp;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getMsgTag() {
        return msgTag;
    }

    public String getRole() {
        return role;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setClientTransSave(List<WSResultBean> clientTransSave) {
        this.clientTransSave = clientTransSave;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public void setCurrentTimestamp(int currentTimestamp) {
        this.currentTimestamp = currentTimestamp;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setMsgTag(int msgTag) {
        this.msgTag = msgTag;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
