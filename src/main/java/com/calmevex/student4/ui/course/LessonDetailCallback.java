/*
 * Merges one lesson's detail response into the fragment's cached lesson list and redraws it. The
 * classSchId captured at construction decides which entries receive the evaluate status and replay
 * info. Those entries are flagged wasDetail, which CoursePathLessonActions checks before it
 * requests a class start. A failure still dismisses loading and redraws the unchanged list, then
 * shows a toast.
 */
package com.calmevex.student4.ui.course;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.LessonDetailBean;
import com.calmevex.student4.network.ResultObserver;

class LessonDetailCallback extends ResultObserver<LessonDetailBean> {
    final int classSchId;
    final CoursePathFragment fragment;


    /**
     * 根据课的详情状态更新UI
     */
    LessonDetailCallback(CoursePathFragment fragment, int classSchId) {
        super();
        this.fragment = fragment;
        this.classSchId = classSchId;
    }

    @Override
    protected void onSuccess(LessonDetailBean lessonDetailBean) {
        // 根据当前课的detail，修改状态
        fragment.lessonListBean.setCurrentTime(lessonDetailBean.getCurrentTime());

        // The loop scans the whole list instead of stopping at the first match, so every entry
        // with the same id is updated. It requires fragment.lessonListBean and its data to be set
        // already.
        for (int i = 0; i < fragment.lessonListBean.getData().getLessons().size(); i++) {
            if (fragment.lessonListBean.getData().getLessons().get(i).getClassSchId() == classSchId) {
                fragment.lessonListBean.getData().getLessons().get(i).setEvaluateStatus(lessonDetailBean.getData().getEvaluateStatus());
                fragment.lessonListBean.getData().getLessons().get(i).setReplayInfo(lessonDetailBean.getData().getReplayInfo());
                fragment.lessonListBean.getData().getLessons().get(i).wasDetail = true;
            }
        }

        // 这里根据课的detail，重新更新UI
        fragment.dismissLoading();
        fragment.refreshLessonUI(false);
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        fragment.dismissLoading();
        fragment.refreshLessonUI(false);
        ToastUtils.showToastById(R.string.class_item_detail_failed);
    }

}
