/*
 * Routes taps from LessonListAdapter rows to CoursePathFragment. Each handler first records the
 * lesson's classSchId on the fragment. It then stamps the fragment's level, course type and
 * English course name onto the LessonBean, so the bean carries that course context onward.
 * Depending on the tap, it then requests class status, starts a lesson record through the hosting
 * CoursePathActivity, opens PlaybackActivity, requests a class start or opens the lesson.
 */
package com.calmevex.student4.ui.course;

import android.content.Intent;

import com.calmevex.student4.entity.LessonBean;
import com.calmevex.student4.ui.video.PlaybackActivity;
import com.calmevex.student4.util.ClickGuard;

class CoursePathLessonActions implements LessonListAdapter.LessonActionListener {
    CoursePathLessonActions(CoursePathFragment fragment) {
        super();
        this.fragment = fragment;
    }

    final CoursePathFragment fragment;

    @Override
    public void onRequestClassStatus(LessonBean bean) {
        fragment.classSchId = bean.getClassSchId();
        bean.level = fragment.level;
        bean.courseType = fragment.courseType;
        bean.courseEnName = fragment.courseEnName;

        fragment.requestClassStatus();
    }

    /**
     * 课后复习（作业）
     */
    @Override
    public void onStartPlayback(LessonBean bean) {
        fragment.classSchId = bean.getClassSchId();
        bean.level = fragment.level;
        bean.courseType = fragment.courseType;
        bean.courseEnName = fragment.courseEnName;

        // Proceeds only when ClickGuard.isAllowed() returns true and the fragment is still
        // attached; the cast requires the host activity to be a CoursePathActivity.
        if (ClickGuard.isAllowed() && fragment.getActivity() != null) {
            ((CoursePathActivity) fragment.getActivity()).startLessonRecord(fragment.classSchId, bean);
        }
    }

    /**
     * 打开回放页面
     */
    @Override
    public void onOpenPlayback(LessonBean bean) {
        fragment.classSchId = bean.getClassSchId();
        bean.level = fragment.level;
        bean.courseType = fragment.courseType;
        bean.courseEnName = fragment.courseEnName;

        Intent countDownIntent = new Intent(fragment.getContext(), PlaybackActivity.class);
        if (bean != null) {
            // The stamped bean travels to PlaybackActivity as the "class_room_sch" extra.
            countDownIntent.putExtra("class_room_sch", bean);
        }
        fragment.startActivity(countDownIntent);
    }

    @Override
    public void onRequestStartClass(LessonBean bean) {
        fragment.classSchId = bean.getClassSchId();
        bean.level = fragment.level;
        bean.courseType = fragment.courseType;
        bean.courseEnName = fragment.courseEnName;

        // wasDetail is set by LessonDetailCallback once a lesson's detail has been merged, and
        // such lessons skip the start-class request.
        if (!bean.wasDetail) {
            fragment.requestStartClass(fragment.classSchId);
        }
    }

    /**
     * 加载课程
     */
    @Override
    public void onOpenLesson(LessonBean bean) {
        fragment.lessonBean = bean;
        fragment.classSchId = bean.getClassSchId();
        bean.level = fragment.level;
        bean.courseType = fragment.courseType;
        bean.courseEnName = fragment.courseEnName;

        fragment.openLesson(bean);
    }
}
