/*
 * Forwards task-list actions to StudentFragment; each lesson action first records the lesson and
 * its classSchId on the fragment, so later steps such as the leave dialog and the rating listener
 * work on that lesson.
 */
package com.calmevex.student4.ui.main;

import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.util.ClickGuard;

class StudentTaskListener implements TaskAdapter.TaskListener {
    final StudentFragment fragment;

    StudentTaskListener(StudentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEnterClass(LessonBean lesson) {
        fragment.classSchId = lesson.getClassSchId();
        fragment.pendingLesson = lesson;
        fragment.enterLesson(lesson);
    }

    @Override
    public void onReviewClick(LessonBean lesson) {
        fragment.classSchId = lesson.getClassSchId();
        fragment.pendingLesson = lesson;
        // Playback starts only when ClickGuard allows it and the fragment is still attached, since
        // context is then cast to MainActivity.
        if (ClickGuard.isAllowed() && fragment.getActivity() != null) {
            ((MainActivity) fragment.context).onLessonPlay(lesson.getClassSchId(), lesson);
        }
    }

    @Override
    public void onFeedbackClick(LessonBean lesson) {
        fragment.classSchId = lesson.getClassSchId();
        fragment.pendingLesson = lesson;
        fragment.requestLeave();
    }

    @Override
    public void onLeaveToggle(LessonBean lesson, boolean enter) {
        fragment.classSchId = lesson.getClassSchId();
        fragment.pendingLesson = lesson;
        fragment.showLeaveDialog(enter);
    }

    @Override
    public void onRecommendClick() {
    }

    @Override
    public void onCountdownFinished() {
        // When a countdown ends, pendingCount is set to 1 before the study tasks are reloaded.
        fragment.pendingCount = 1;
        fragment.loadStudyTasks();
    }
}
