package com.calmevex.student4.entity;

/**
 * JSON payload of a push message, shown as a notification.
 */
public class PushBean {

    private String title;
    private String subTitle;

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }
}
