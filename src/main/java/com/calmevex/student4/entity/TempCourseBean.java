/*
 * Holds four strings for a course entry: title, time, teacher and image URL. The constructor sets
 * all four together and each setter replaces one; toString prints all four, each wrapped in single
 * quotes.
 */
package com.calmevex.student4.entity;

public class TempCourseBean {
    private String title;
    private String time;
    private String teacher;
    private String imageUrl;

    /**
     * Arguments go in title, time, teacher, imageUrl order; all four are Strings, so swapped
     * arguments still compile.
     */
    public TempCourseBean(String title, String time, String teacher, String imageUrl) {
        this.title = title;
        this.time = time;
        this.teacher = teacher;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside the quotes, for example title='null'.
        return "TempCourseBean{" +
                "title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", teacher='" + teacher + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}
