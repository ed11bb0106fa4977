/*
 * Holds client timing settings and two downloadable file descriptors. Every int getter except
 * getUnavailableEquipment replaces a zero or negative stored value with a fixed fallback and
 * writes that fallback back into the field, so reads after the first skip the check. The Milli and
 * Mill helpers call those getters and multiply by 1000, so they inherit the fallbacks.
 * unavailableEquipment and the two file beans are returned as stored with no fallback. The class
 * and both nested beans implement Serializable, so instances can go through Java serialization.
 */
package com.calmevex.student4.entity;

import java.io.Serializable;

public class ConfigData implements Serializable {

  private int afterEnterRoom;

  private int aheadEnterRoom;

  private int classSchEvaluateTime;

  private int maxAfterVADTime;

  private int maxBeforeVADTime;

  private int replayVideoExpireDay;

  private int reviewTime;

  private int socketCloseTime;

  private int unavailableEquipment;

  private HomeWorkFileBean homeWorkFile;

  private VoiceEvaluateFileBean voiceEvaluateFile;

  public int getAfterEnterRoom() {
    // Zero, which is also what an unset field holds, or any negative value is replaced by 1200 and
    // stored. After setAfterEnterRoom(0), the next read therefore yields 1200 again.
    if (afterEnterRoom <= 0) {
      afterEnterRoom = 1200;
    }
    return afterEnterRoom;
  }

  public int getAfterEnterRoomMilli() {
    // Multiplies the defaulted value by 1000 in int arithmetic, so 1200 gives 1200000. Any stored
    // value above 2147483 overflows and wraps.
    return getAfterEnterRoom() * 1000;
  }

  public int getAheadEnterRoom() {
    if (aheadEnterRoom <= 0) {
      aheadEnterRoom = 1200;
    }
    return aheadEnterRoom;
  }

  public int getAheadEnterRoomMilli() {
    return getAheadEnterRoom() * 1000;
  }

  public int getClassSchEvaluateTime() {
    // Falls back to 300, which getClassSchEvaluateTimeMill turns into 300000.
    if (classSchEvaluateTime <= 0) {
      classSchEvaluateTime = 300;
    }
    return classSchEvaluateTime;
  }

  public int getClassSchEvaluateTimeMill() {
    return getClassSchEvaluateTime() * 1000;
  }

  public HomeWorkFileBean getHomeWorkFile() {
    return homeWorkFile;
  }

  public int getMaxAfterVADTime() {
    // The two VAD limits each fall back to 3 on their own. No millisecond helper exists for them,
    // nor for replayVideoExpireDay or socketCloseTime.
    if (maxAfterVADTime <= 0) {
      maxAfterVADTime = 3;
    }
    return maxAfterVADTime;
  }

  public int getMaxBeforeVADTime() {
    if (maxBeforeVADTime <= 0) {
      maxBeforeVADTime = 3;
    }
    return maxBeforeVADTime;
  }

  public int getReplayVideoExpireDay() {
    if (replayVideoExpireDay <= 0) {
      replayVideoExpireDay = 60;
    }
    return replayVideoExpireDay;
  }

  public int getReviewTime() {
    // Falls back to 1500, which getReviewTimeMilli turns into 1500000.
    if (reviewTime <= 0) {
      reviewTime = 1500;
    }
    return reviewTime;
  }

  public int getReviewTimeMilli() {
    return getReviewTime() * 1000;
  }

  public int getSocketCloseTime() {
    if (socketCloseTime <= 0) {
      socketCloseTime = 60;
    }
    return socketCloseTime;
  }

  public int getUnavailableEquipment() {
    // No fallback here: 0 is returned as is.
    return unavailableEquipment;
  }

  public VoiceEvaluateFileBean getVoiceEvaluateFile() {
    return voiceEvaluateFile;
  }

  /**
   * Setters store the raw value, including 0 or negatives; defaulting happens only when a getter
   * reads the field.
   */
  public void setAfterEnterRoom(int afterEnterRoom) {
    this.afterEnterRoom = afterEnterRoom;
  }

  public void setAheadEnterRoom(int aheadEnterRoom) {
    this.aheadEnterRoom = aheadEnterRoom;
  }

  public void setClassSchEvaluateTime(int classSchEvaluateTime) {
    this.classSchEvaluateTime = classSchEvaluateTime;
  }

  public void setHomeWorkFile(HomeWorkFileBean homeWorkFile) {
    this.homeWorkFile = homeWorkFile;
  }

  public void setMaxAfterVADTime(int maxAfterVADTime) {
    this.maxAfterVADTime = maxAfterVADTime;
  }

  public void setMaxBeforeVADTime(int maxBeforeVADTime) {
    this.maxBeforeVADTime = maxBeforeVADTime;
  }

  public void setReplayVideoExpireDay(int replayVideoExpireDay) {
    this.replayVideoExpireDay = replayVideoExpireDay;
  }

  public void setReviewTime(int reviewTime) {
    this.reviewTime = reviewTime;
  }

  public void setSocketCloseTime(int socketCloseTime) {
    this.socketCloseTime = socketCloseTime;
  }

  public void setUnavailableEquipment(int unavailableEquipment) {
    this.unavailableEquipment = unavailableEquipment;
  }

  public void setVoiceEvaluateFile(VoiceEvaluateFileBean voiceEvaluateFile) {
    this.voiceEvaluateFile = voiceEvaluateFile;
  }

  /**
   * HomeWorkFileBean and VoiceEvaluateFileBean have the same three fields but are distinct types,
   * so one cannot be passed where the other is expected.
   */
  public static class HomeWorkFileBean implements Serializable {

    private String fileMd5;
    private String fileUrl;
    /**
     * A long, unlike the int settings above, so values beyond the int range are kept intact.
     */
    private long version;

    public String getFileMd5() {
      return fileMd5;
    }

    public String getFileUrl() {
      return fileUrl;
    }

    public long getVersion() {
      return version;
    }

    public void setFileMd5(String fileMd5) {
      this.fileMd5 = fileMd5;
    }

    public void setFileUrl(String fileUrl) {
      this.fileUrl = fileUrl;
    }

    public void setVersion(long version) {
      this.version = version;
    }
  }

  public static class VoiceEvaluateFileBean implements Serializable {

    private String fileMd5;
    private String fileUrl;
    private long version;

    public String getFileMd5() {
      return fileMd5;
    }

    public String getFileUrl() {
      return fileUrl;
    }

    public long getVersion() {
      return version;
    }

    public void setFileMd5(String fileMd5) {
      this.fileMd5 = fileMd5;
    }

    public void setFileUrl(String fileUrl) {
      this.fileUrl = fileUrl;
    }

    public void setVersion(long version) {
      this.version = version;
    }
  }
}
