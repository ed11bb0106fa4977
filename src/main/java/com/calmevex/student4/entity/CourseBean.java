/*
 * Serializable holder of one course's ids, Chinese and English names, cover address, type, and
 * level, unit and lesson numbers. Every getter returns the stored value unchanged and every setter
 * overwrites it with no checks, so unset ints read 0 and unset strings read null.
 */
package com.calmevex.student4.entity;

import java.io.Serializable;

/**
 * Implements Serializable without declaring a serialVersionUID, so the JVM derives one from the
 * class shape. Adding or removing a field therefore changes that id.
 */
public class CourseBean implements Serializable {

  private String cnName;
  private int courseId;
  private int courseType;
  private String courseTypeName;
  private String coverUrl;
  private String enName;
  private int lesson;
  private int level;
  private int unit;

  public String getCnName() {
    return cnName;
  }

  public int getCourseId() {
    return courseId;
  }

  public int getCourseType() {
    return courseType;
  }

  public String getCourseTypeName() {
    return courseTypeName;
  }

  public String getCoverUrl() {
    return coverUrl;
  }

  public String getEnName() {
    return enName;
  }

  public int getLesson() {
    return lesson;
  }

  public int getLevel() {
    return level;
  }

  public int getUnit() {
    return unit;
  }

  public void setCnName(String cnName) {
    this.cnName = cnName;
  }

  public void setCourseId(int courseId) {
    this.courseId = courseId;
  }

  public void setCourseType(int courseType) {
    this.courseType = courseType;
  }

  public void setCourseTypeName(String courseTypeName) {
    this.courseTypeName = courseTypeName;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public void setEnName(String enName) {
    this.enName = enName;
  }

  public void setLesson(int lesson) {
    this.lesson = lesson;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setUnit(int unit) {
    this.unit = unit;
  }
}
