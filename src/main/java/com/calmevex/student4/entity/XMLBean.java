/*
 * Maps an XML document onto three optional URL strings through Simple XML annotations; the getters
 * and setters only read and write those fields.
 */
package com.calmevex.student4.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets parsing skip elements and attributes that have no matching field instead of
 * failing.
 */
@Root(strict = false)
public class XMLBean {

    /**
     * required = false means an absent element leaves the field null rather than raising an error;
     * the other two fields behave the same way.
     */
    @Element(required = false, name = "h5CoursewareUrl")
    private String h5CoursewareUrl;

    @Element(required = false, name = "teachingPlanUrl")
    private String teachingPlanUrl;

    @Element(required = false, name = "h5CoursewareNextPageUrl")
    private String h5CoursewareNextPageUrl;

    public String getH5CoursewareNextPageUrl() {
        return h5CoursewareNextPageUrl;
    }

    public String getH5CoursewareUrl() {
        return h5CoursewareUrl;
    }

    public String getTeachingPlanUrl() {
        return teachingPlanUrl;
    }

    public void setH5CoursewareNextPageUrl(String h5CoursewareNextPageUrl) {
        this.h5CoursewareNextPageUrl = h5CoursewareNextPageUrl;
    }

    public void setH5CoursewareUrl(String h5CoursewareUrl) {
        this.h5CoursewareUrl = h5CoursewareUrl;
    }

    public void setTeachingPlanUrl(String teachingPlanUrl) {
        this.teachingPlanUrl = teachingPlanUrl;
    }
}
