/*
 * Applies a course-info response to CoursePathFragment. It copies the course names and type onto
 * the fragment's fields, then switches the screen between the lesson list, the empty view and the
 * network-error view. A non-empty lesson list is stored and drawn, and when the response names a
 * waiting lesson the fragment is asked to start that class. Unlike LessonListCallback, it leaves
 * courseId, level and unit unchanged.
 */
package com.calmevex.student4.ui.course;

import android.view.View;

import androidx.core.content.ContextCompat;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LessonListBean;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.AppPrefs;

class CourseInfoCallback extends ResultObserver<LessonListBean> {
    final CoursePathFragment fragment;
    CourseInfoCallback(CoursePathFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(LessonListBean lessonListBean) {
        // The name fields are copied whenever data is present, even when the lesson list then
        // turns out to be empty.
        if (lessonListBean != null && lessonListBean.getData() != null) {
            fragment.unitName = lessonListBean.getData().getCourseName();
            fragment.courseType = lessonListBean.getData().getCourseType();
            fragment.courseTitle = lessonListBean.getData().getCourseCnName();
            fragment.courseEnName = lessonListBean.getData().getCourseEnName();
        }

        // Cleared before the branch, so both the populated outcome and the empty outcome leave the
        // fragment free to load again.
        fragment.loadingInProgress = false;
        fragment.netErrorLayout.setVisibility(View.GONE);
        if (lessonListBean != null && lessonListBean.getData() != null && lessonListBean.getData().getLessons() != null && lessonListBean.getData().getLessons().size() > 0) {
            fragment.lessonListBean = lessonListBean;
            fragment.refreshLessonUI(true);

            // A positive id marks a waiting lesson, which is stored as classSchId and requested;
            // loading is dismissed here only when there is no such lesson.
            if (lessonListBean.getData().getWaitingStudyClassSchId() > 0) {
                // 存下待学习的课程
                fragment.classSchId = lessonListBean.getData().getWaitingStudyClassSchId();
                fragment.requestStartClass(lessonListBean.getData().getWaitingStudyClassSchId());
            } else {
                fragment.dismissLoading();
            }

            fragment.showUnitChooseDialog();
        } else {
            fragment.dismissLoading();
            fragment.lessonList.setVisibility(View.GONE);
            fragment.noneLayout.setVisibility(View.VISIBLE);
            fragment.contentText.setText(R.string.main_class_empty);
            fragment.noneImage.setImageDrawable(ContextCompat.getDrawable(fragment.context, R.drawable.common_icon_info));
            fragment.unitText.setVisibility(View.GONE);
        }
        // Runs on both the populated path and the empty path, using the stored user info.
        fragment.updateRemainingLessonNotice(AppPrefs.getInstance().getUserInfo());
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        // On failure, scrollPending is reset together with the loading flags because no list will
        // be drawn.
        fragment.scrollPending = false;
        fragment.dismissLoading();
        fragment.loadingInProgress = false;
        // Codes 3001 and 3003 show the empty-course view and hide the error view; any other code
        // shows the error view with the code formatted into its text.
        if (code == 3001 || code == 3003) {
            fragment.lessonList.setVisibility(View.GONE);
            fragment.noneLayout.setVisibility(View.VISIBLE);
            fragment.contentText.setText(R.string.main_class_empty);
            fragment.noneImage.setImageDrawable(ContextCompat.getDrawable(fragment.context, R.drawable.common_icon_info));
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
