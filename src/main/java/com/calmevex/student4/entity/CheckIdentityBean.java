/*
 * Answer whose data is one integer, 0 when it is not set.
 */
package com.calmevex.student4.entity;

public class CheckIdentityBean extends BaseBean {

    private int data;

    public int getData() {
        return data;
    }
}
