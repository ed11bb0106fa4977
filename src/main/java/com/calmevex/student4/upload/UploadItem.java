/*
 * Describes one file to upload and builds its storage key from the file type, the user id from
 * AppPrefs, a time value and the file's extension. buildObjectKey must run before getObjectKey
 * returns anything other than the empty string set by the constructor.
 */
package com.calmevex.student4.upload;

import com.calmevex.student4.util.AppPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadItem {

  private String filePath;
  private String objectKey;
  private String tag;
  private int fileType = 0; //0日志 1头像 2录音

  public UploadItem(String filePath,int fileType) {
    objectKey = "";
    this.tag = "";
    this.filePath = filePath;
    this.fileType=fileType;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }

  public String getFilePath() {
    return filePath;
  }

  public String getObjectKey() {
    return objectKey;
  }

  public String getTag() {
    return tag;
  }

  public int getFileType() {
    return fileType;
  }

  public void buildObjectKey() {
    // Types 0 and 1 use milliseconds since the epoch. Type 2 instead uses a yyyyMMddHHmmss stamp
    // in the default locale plus the tag, which is empty unless setTag was called first.
    String uploadTime = String.valueOf(System.currentTimeMillis());
    if (getFileType()==0){
      objectKey = "log/" + AppPrefs.getInstance().getUserId() + "_" + uploadTime + "_android";
    }else if (getFileType()==1){
      objectKey= "portrait/" + AppPrefs.getInstance().getUserId() + "_" + uploadTime + "_android";
    }else if (getFileType()==2){
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
      Date now = new Date();
      now.setTime(System.currentTimeMillis());
      String timeString = format.format(now);
      objectKey = "ly/" + AppPrefs.getInstance().getUserId() + "_" + timeString + "_" + getTag() + "_android";
    }
    // The extension starts at the last dot in the whole path, so "rec.amr" gives ".amr" but
    // "/a.b/file" gives ".b/file". A path with no dot makes lastIndexOf return -1, and substring
    // then throws. For a type other than 0, 1 or 2, objectKey keeps its previous value and only
    // the suffix is appended.
    String suffix = getFilePath().substring(getFilePath().lastIndexOf("."));
    objectKey = objectKey + suffix;
  }

}
