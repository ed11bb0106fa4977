/*
 * Reacts to a finished evaluation dialog by having the fragment's lesson adapter mark the
 * fragment's current classSchId as evaluated. Cancelling does nothing.
 */
package com.calmevex.student4.ui.course;

import com.calmevex.student4.widget.EvaluateDialog;

/**
 * 课程评价弹窗的简单回调：评价完成时刷新当前课程状态。
 */
class CoursePathListener implements EvaluateDialog.EvaluateListener {
    final CoursePathFragment fragment;

    CoursePathListener(CoursePathFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvaluated(int courseId) {
        // The courseId argument is not read; the mark goes to fragment.classSchId. It is skipped
        // while the fragment has no lessonAdapter yet.
        if (fragment.lessonAdapter != null) {
            fragment.lessonAdapter.markEvaluated(fragment.classSchId);
        }
    }

    @Override
    public void onCancel() {
    }
}
