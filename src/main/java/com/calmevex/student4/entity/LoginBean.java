/*
 * Login answer whose data is the user's UserInfoBean, null when not filled.
 */
package com.calmevex.student4.entity;

public class LoginBean extends BaseBean {

    private UserInfoBean data;

    public UserInfoBean getData() {
        return data;
    }
}
