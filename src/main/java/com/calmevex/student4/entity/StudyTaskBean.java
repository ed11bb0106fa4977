/*
 * Answer of the study task list: lessons inside the BaseBean envelope.
 */
package com.calmevex.student4.entity;

import java.util.List;

public class StudyTaskBean extends BaseBean {

    private List<LessonBean> data;

    public List<LessonBean> getData() {
        return data;
    }
}
