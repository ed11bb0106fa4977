/*
 * Holds the user's profile as one object that update refreshes in place, copying a new answer's
 * data field by field, so every holder of this instance sees the new values. Only update and
 * setPortrait change it; all other access is through getters.
 */
package com.calmevex.student4.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user (or, from the class teacher queries, the teacher). Kept in AppPrefs through
 * Java serialization. remainederLessonCnt and haveClass stay null when the server leaves them out.
 */
public class UserInfoBean implements Serializable {

    private int id;
    private String accessToken;
    private int isUpdatePwd;
    private int type;
    private int sex;
    private int level;
    private int awardCnt;
    private int coinCnt;
    private String portrait;
    private String name;
    private String enName;
    private String cnName;
    private String birDate;
    private String phone;
    private String teacherName;
    private List<String> classes;
    /**
     * Integer and Boolean rather than int and boolean, so absence can be told apart from 0 or
     * false; unboxing one of these while it is null throws NullPointerException.
     */
    private Integer remainederLessonCnt;
    private Boolean haveClass;

    /**
     * Takes over the profile of a fresh answer. The access token is kept when the answer brings
     * none, so a profile refresh does not sign the user out.
     */
    public void update(LoginBean loginBean) {
        // A missing answer or missing data leaves every field as it was.
        if (loginBean == null || loginBean.getData() == null) {
            return;
        }
        UserInfoBean info = loginBean.getData();
        // Every field but the token is overwritten even when the answer lacks it, so a partial
        // answer resets values such as the portrait to null or 0.
        id = info.id;
        // An empty token counts as none; checking for null first keeps isEmpty from throwing.
        if (info.accessToken != null && !info.accessToken.isEmpty()) {
            accessToken = info.accessToken;
        }
        isUpdatePwd = info.isUpdatePwd;
        type = info.type;
        sex = info.sex;
        level = info.level;
        awardCnt = info.awardCnt;
        coinCnt = info.coinCnt;
        portrait = info.portrait;
        name = info.name;
        enName = info.enName;
        cnName = info.cnName;
        birDate = info.birDate;
        phone = info.phone;
        teacherName = info.teacherName;
        // The list reference is taken over, so this object and the answer share one list.
        classes = info.classes;
        remainederLessonCnt = info.remainederLessonCnt;
        haveClass = info.haveClass;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getAwardCnt() {
        return awardCnt;
    }

    public String getBirDate() {
        return birDate;
    }

    public List<String> getClasses() {
        return classes;
    }

    public String getCnName() {
        return cnName;
    }

    public int getCoinCnt() {
        return coinCnt;
    }

    public String getEnName() {
        return enName;
    }

    public int getId() {
        return id;
    }

    public int getIsUpdatePwd() {
        return isUpdatePwd;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPortrait() {
        return portrait;
    }

    public Integer getRemainederLessonCnt() {
        return remainederLessonCnt;
    }

    public int getSex() {
        return sex;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public int getType() {
        return type;
    }

    public Boolean isHaveClass() {
        return haveClass;
    }

    /**
     * Changes only this object; the next update replaces it with the answer's portrait.
     */
    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
