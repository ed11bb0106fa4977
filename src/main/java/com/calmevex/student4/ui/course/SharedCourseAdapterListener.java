package com.calmevex.student4.ui.course;

/**
 * Shared no-op listener for {@link CourseAdapter.CourseAdapterCallback}.
 */
public final class SharedCourseAdapterListener implements CourseAdapter.CourseAdapterCallback {
    /**
     * Compiles only while CourseAdapterCallback has no abstract methods. The single stateless
     * instance is shared.
     */
    public static final SharedCourseAdapterListener INSTANCE = new SharedCourseAdapterListener();

    private SharedCourseAdapterListener() {
    }
}
