/*
 * Answer whose data is a list of CourseBean entries, null when not set.
 */
package com.calmevex.student4.entity;

import java.util.List;

public class CourseListBean extends BaseBean {

    private List<CourseBean> data;

    public List<CourseBean> getData() {
        return data;
    }
}
