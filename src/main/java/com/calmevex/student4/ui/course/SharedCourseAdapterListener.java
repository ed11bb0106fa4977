package com.calmevex.student4.ui.course;

/**
 * Shared no-op listener for {@link CourseAdapter.CourseSelectListener}.
 */
public final class SharedCourseAdapterListener implements CourseAdapter.CourseSelectListener {
    /**
     * Compiles only while CourseSelectListener has no abstract methods. The single stateless
     * instance is shared.
     */
    public static final SharedCourseAdapterListener INSTANCE = new SharedCourseAdapterListener();

    private SharedCourseAdapterListener() {
    }
}
