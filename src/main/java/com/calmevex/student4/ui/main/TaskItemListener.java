/*
 * Routes the TaskAdapter's lesson actions to the TaskFragment. Feedback, review, enter and leave
 * clicks first store the lesson and its classSchId on the fragment, which LoadMoreListener later
 * reads when an evaluation finishes, then call the matching fragment or activity method. The
 * recommend click opens RecommendActivity and a finished countdown triggers refreshData.
 */
package com.calmevex.student4.ui.main;

import android.content.Intent;

import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.ui.recommend.RecommendActivity;
import com.calmevex.student4.util.ClickGuard;

class TaskItemListener implements TaskAdapter.TaskListener {
    final TaskFragment taskFragment;

    TaskItemListener(TaskFragment taskFragment) {
        this.taskFragment = taskFragment;
    }

    @Override
    public void onFeedbackClick(LessonBean lesson) {
        // 保存课程信息以便后续使用
        this.taskFragment.classSchId = lesson.getClassSchId();
        this.taskFragment.selectedLesson = lesson;
        this.taskFragment.checkClassRoom();
    }

    @Override
    public void onReviewClick(LessonBean lesson) {
        // 保存课程信息以便后续使用
        this.taskFragment.classSchId = lesson.getClassSchId();
        this.taskFragment.selectedLesson = lesson;
        // The lesson is stored before the click guard, so a click that the guard blocks still
        // changes the selected lesson.
        if (!ClickGuard.canClick()) {
            return;
        }
        // The play request goes to the hosting MainActivity through the fragment's context field,
        // and only once an activity is attached.
        if (this.taskFragment.getActivity() != null) {
            ((MainActivity) this.taskFragment.context).onLessonPlay(lesson.getClassSchId(), lesson);
        }
    }

    /**
     * 走进教室
     */
    @Override
    public void onEnterClass(LessonBean lesson) {
        // 保存课程信息以便后续使用
        this.taskFragment.classSchId = lesson.getClassSchId();
        this.taskFragment.selectedLesson = lesson;
        this.taskFragment.enterLesson(lesson);
    }

    /**
     * 请假或取消请假
     */
    @Override
    public void onLeaveToggle(LessonBean lesson, boolean isCancelLeave) {
        // 保存课程信息以便后续使用
        this.taskFragment.classSchId = lesson.getClassSchId();
        this.taskFragment.selectedLesson = lesson;
        this.taskFragment.showLeaveDialog(isCancelLeave);
    }

    /**
     * 跳转到推荐课界面
     */
    @Override
    public void onRecommendClick() {
        // Returns without navigating when the fragment is detached and has no context.
        if (this.taskFragment.getContext() == null) {
            return;
        }
        Intent intent = new Intent(this.taskFragment.getContext(), RecommendActivity.class);
        this.taskFragment.getContext().startActivity(intent);
    }

    /**
     * 刷新数据
     */
    @Override
    public void onCountdownFinished() {
        this.taskFragment.refreshData();
    }
}
