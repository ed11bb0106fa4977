/*
 * Carries one classroom record: the wrapper adds a single nested DataBean payload to the BaseBean
 * fields. The payload is a plain holder of ids, numeric codes and text fields with matching
 * getters and setters. Nothing here validates, converts or defaults a value, so each field reads
 * back exactly as last set. Unset ints read 0, and unset strings, as well as data itself, read
 * null.
 */
package com.calmevex.student4.entity;

public class ClassRoomBean extends BaseBean {

  /**
   * Null until setData is called, so a caller chaining getData().getX() has to check it first.
   */
  private DataBean data;

  public DataBean getData() {
    return data;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  /**
   * Static nested class, so a DataBean can be created on its own without an enclosing
   * ClassRoomBean instance.
   */
  public static class DataBean {

    /**
     * classDate and createTime are kept as raw Strings; no parsing to a date type happens here, so
     * whatever format is supplied passes through unchanged.
     */
    private String classDate;
    private int classId;
    private int courseId;
    private int coursePattern;
    private int coursewareId;
    private String createTime;
    private String creator;
    /**
     * debug, isDel and the other numeric codes are plain ints; this class gives no meaning to
     * particular values and never range-checks them, so code that tests them must handle any
     * integer.
     */
    private int debug;
    /**
     * Held as a raw String with no check that it is a well-formed address.
     */
    private String href;
    /**
     * id and classId are separate fields; setting one never changes the other.
     */
    private int id;
    private int index;
    private int isDel;
    private int lesson;
    private int level;
    private int schId;
    private int status;
    private int tchId;
    private int testClass;
    private int testClassType;
    private int unit;
    private String updater;
    private int versions;

    public String getClassDate() {
      return classDate;
    }

    public int getClassId() {
      return classId;
    }

    public int getCourseId() {
      return courseId;
    }

    public int getCoursePattern() {
      return coursePattern;
    }

    public int getCoursewareId() {
      return coursewareId;
    }

    public String getCreateTime() {
      return createTime;
    }

    public String getCreator() {
      return creator;
    }

    public int getDebug() {
      return debug;
    }

    public String getHref() {
      return href;
    }

    public int getId() {
      return id;
    }

    public int getIndex() {
      return index;
    }

    public int getIsDel() {
      return isDel;
    }

    public int getLesson() {
      return lesson;
    }

    public int getLevel() {
      return level;
    }

    public int getSchId() {
      return schId;
    }

    public int getStatus() {
      return status;
    }

    public int getTchId() {
      return tchId;
    }

    public int getTestClass() {
      return testClass;
    }

    public int getTestClassType() {
      return testClassType;
    }

    public int getUnit() {
      return unit;
    }

    public String getUpdater() {
      return updater;
    }

    public int getVersions() {
      return versions;
    }

    /**
     * Each setter simply overwrites its field, so a later call replaces an earlier value with no
     * record of the old one.
     */
    public void setClassDate(String classDate) {
      this.classDate = classDate;
    }

    public void setClassId(int classId) {
      this.classId = classId;
    }

    public void setCourseId(int courseId) {
      this.courseId = courseId;
    }

    public void setCoursePattern(int coursePattern) {
      this.coursePattern = coursePattern;
    }

    public void setCoursewareId(int coursewareId) {
      this.coursewareId = coursewareId;
    }

    public void setCreateTime(String createTime) {
      this.createTime = createTime;
    }

    public void setCreator(String creator) {
      this.creator = creator;
    }

    public void setDebug(int debug) {
      this.debug = debug;
    }

    public void setHref(String href) {
      this.href = href;
    }

    public void setId(int id) {
      this.id = id;
    }

    public void setIndex(int index) {
      this.index = index;
    }

    public void setIsDel(int isDel) {
      this.isDel = isDel;
    }

    public void setLesson(int lesson) {
      this.lesson = lesson;
    }

    public void setLevel(int level) {
      this.level = level;
    }

    public void setSchId(int schId) {
      this.schId = schId;
    }

    public void setStatus(int status) {
      this.status = status;
    }

    public void setTchId(int tchId) {
      this.tchId = tchId;
    }

    public void setTestClass(int testClass) {
      this.testClass = testClass;
    }

    public void setTestClassType(int testClassType) {
      this.testClassType = testClassType;
    }

    public void setUnit(int unit) {
      this.unit = unit;
    }

    public void setUpdater(String updater) {
      this.updater = updater;
    }

    public void setVersions(int versions) {
      this.versions = versions;
    }
  }
}
