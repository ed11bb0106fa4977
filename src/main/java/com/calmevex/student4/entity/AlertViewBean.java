package com.calmevex.student4.entity;

/**
 * Public fields with no defaults; any text not set stays null.
 */
public class AlertViewBean {

    public String id;
    public String title; //警告标题
    public String content; //警告内容
    public String cancel; //取消
    public String confirm; //确认
}
