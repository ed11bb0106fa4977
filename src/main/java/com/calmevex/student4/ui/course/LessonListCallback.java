/*
 * Besides copying the course fields and choosing between list and empty state, it starts the
 * waiting lesson when the response names one and refreshes the remaining-lesson notice. It also
 * sends a page_course analytics event that is gated by fragment.viewReady. Failure codes pick one
 * of three screens: the empty-course view, a no-class view with its own text and image, or the
 * network-error view showing the code. Every path clears loadingInProgress, and failures also
 * clear scrollPending.
 */
package com.calmevex.student4.ui.course;

import android.view.View;

import androidx.core.content.ContextCompat;

import lib.common.base.util.analytics.AnalyticsTracker;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LessonListBean;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.AppPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the lesson list response. It copies course fields onto the fragment, then shows either
 * the lesson list or the empty state.
 */
class LessonListCallback extends ResultObserver<LessonListBean> {
    final CoursePathFragment fragment;

    /**
     * 课程列表回调
     */
    LessonListCallback(CoursePathFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(LessonListBean lessonListBean) {
        // Cleared first, so whatever the response holds, the fragment may load again.
        fragment.loadingInProgress = false;
        fragment.netErrorLayout.setVisibility(View.GONE);

        if (lessonListBean != null && lessonListBean.getData() != null) {
            // Unlike CourseInfoCallback, this also records courseId, level and unit; the action
            // handlers stamp level onto beans, and the analytics event reports all three.
            fragment.courseId = lessonListBean.getData().getCourseId();
            fragment.level = lessonListBean.getData().getLevel();
            fragment.unit = lessonListBean.getData().getUnit();
            fragment.unitName = lessonListBean.getData().getCourseName();
            fragment.courseType = lessonListBean.getData().getCourseType();
            fragment.courseTitle = lessonListBean.getData().getCourseCnName();
            fragment.courseEnName = lessonListBean.getData().getCourseEnName();
            if (lessonListBean.getData().getLessons() != null && lessonListBean.getData().getLessons().size() > 0) {

                fragment.lessonListBean = lessonListBean;
                fragment.refreshLessonUI(true);

                // A positive waiting id becomes the fragment's classSchId and triggers a
                // start-class request; without one, loading is dismissed here.
                if (lessonListBean.getData().getWaitingStudyClassSchId() > 0) {
                    // 存下待学习的课程
                    fragment.classSchId = lessonListBean.getData().getWaitingStudyClassSchId();
                    fragment.requestStartClass(lessonListBean.getData().getWaitingStudyClassSchId());
                } else {
                    fragment.dismissLoading();
                }

                // showUnitChooseDialog is called after every non-empty load, whether or not a
                // waiting lesson exists.
                fragment.showUnitChooseDialog();
            } else {
                fragment.dismissLoading();
                fragment.lessonList.setVisibility(View.GONE);
                fragment.noneLayout.setVisibility(View.VISIBLE);
                fragment.contentText.setText(R.string.main_class_empty);
                fragment.noneImage.setImageDrawable(ContextCompat.getDrawable(fragment.context, R.drawable.common_icon_info));
                fragment.unitText.setVisibility(View.GONE);
            }
        } else {
            // A null body or null data shows the same empty-course screen as an empty lesson list,
            // but the course fields keep their previous values.
            fragment.dismissLoading();
            fragment.lessonList.setVisibility(View.GONE);
            fragment.noneLayout.setVisibility(View.VISIBLE);
            fragment.contentText.setText(R.string.main_class_empty);
            fragment.noneImage.setImageDrawable(ContextCompat.getDrawable(fragment.context, R.drawable.common_icon_info));
            fragment.unitText.setVisibility(View.GONE);
        }
        // Runs on every success path, including the empty ones.
        fragment.updateRemainingLessonNotice(AppPrefs.getInstance().getUserInfo());

        // viewReady is cleared after sending, so the event fires once until something sets it true
        // again. It reports this response's ids, or the previous ids when the data was null.
        if (fragment.viewReady) {
            // 埋点相关
            Map<String,String> map = new HashMap<>();
            map.put("courseid", String.valueOf(fragment.courseId));
            map.put("level", String.valueOf(fragment.level));
            map.put("unit", String.valueOf(fragment.unit));
            AnalyticsTracker.trackEvent(fragment.getContext(), "page_course", map);
            fragment.viewReady = false;
        }

    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        fragment.scrollPending = false;
        fragment.dismissLoading();
        fragment.loadingInProgress = false;
        // 3001 and 3003 show the generic empty text, 3025 shows its own text and image, and every
        // other code falls to the error view with the code in its message.
        if (code == 3001 || code == 3003) {
            fragment.lessonList.setVisibility(View.GONE);
            fragment.noneLayout.setVisibility(View.VISIBLE);
            fragment.contentText.setText(R.string.main_class_empty);
            fragment.noneImage.setImageDrawable(ContextCompat.getDrawable(fragment.context, R.drawable.common_icon_info));
            fragment.netErrorLayout.setVisibility(View.GONE);
            fragment.unitText.setVisibility(View.GONE);
        } else if (code == 3025) {
            fragment.lessonList.setVisibility(View.GONE);
            fragment.noneLayout.setVisibility(View.VISIBLE);
            fragment.contentText.setText(R.string.main_no_class);
            fragment.noneImage.setImageDrawable(ContextCompat.getDrawable(fragment.context, R.drawable.main_wait_for_classroom));
            fragment.netErrorLayout.setVisibility(View.GONE);
            fragment.unitText.setVisibility(View.GONE);
        } else {
            fragment.lessonList.setVisibility(View.GONE);
            fragment.noneLayout.setVisibility(View.GONE);
            fragment.netErrorLayout.setVisibility(View.VISIBLE);
            fragment.netErrorText.setText(fragment.getString(R.string.network_connect_error, code));
            fragment.unitText.setVisibility(View.GONE);
        }
    }
}
