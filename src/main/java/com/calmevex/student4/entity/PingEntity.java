package com.calmevex.student4.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * One ping run: what to ping and the figures parsed from its output. Times are in ms and
 * packetLoss in percent; packetLoss stays 100 until a "packet loss" line is read, so a ping that
 * never ran does not count as a clean one.
 */
public class PingEntity {

    private String ip;
    private int pingCount;
    private int pingWtime;
    private StringBuffer resultBuffer;
    private float avgTime;
    private float minTime;
    private float maxTime;
    private float mdevTime;
    private int getNum;
    private int packetLoss = 100;
    private boolean result;
    /**
     * icmp_seq to the reported time, e.g. "3" to "12.4 ms".
     */
    private Map<String, String> pingTimes = new HashMap<>();

    public PingEntity(String ip, int pingCount, int pingWtime, StringBuffer resultBuffer) {
        this.ip = ip;
        this.pingCount = pingCount;
        this.pingWtime = pingWtime;
        this.resultBuffer = resultBuffer;
    }

    public float getAvgTime() {
        return avgTime;
    }

    /**
     * null when no reply with this sequence number was read.
     */
    public String getDelayTime(String seq) {
        return pingTimes.get(seq);
    }

    public String getIp() {
        return ip;
    }

    public int getPacketLoss() {
        return packetLoss;
    }

    public int getPingCount() {
        return pingCount;
    }

    public int getPingWtime() {
        return pingWtime;
    }

    public boolean getResult() {
        return result;
    }

    public StringBuffer getResultBuffer() {
        return resultBuffer;
    }

    public void setAvgTime(float avgTime) {
        this.avgTime = avgTime;
    }

    public void setGetNum(int getNum) {
        this.getNum = getNum;
    }

    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }

    public void setMdevTime(float mdevTime) {
        this.mdevTime = mdevTime;
    }

    public void setMinTime(float minTime) {
        this.minTime = minTime;
    }

    public void setPacketLoss(int packetLoss) {
        this.packetLoss = packetLoss;
    }

    public void setPingTime(String seq, String time) {
        pingTimes.put(seq, time);
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
