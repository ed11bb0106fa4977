/*
 * Answer whose data is one boolean, false when it is not set.
 */
package com.calmevex.student4.entity;

public class CancelLeaveBean extends BaseBean {

    private boolean data;

    public boolean isData() {
        return data;
    }
}
