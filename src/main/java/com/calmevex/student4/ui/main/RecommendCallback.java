/*
 * Applies a recommend-list request result to a StudentFragment, picking one of three states
 * through setRecommendVisibility and using the fragment's hasShownNetToast flag to decide how a
 * failure is shown. onLoadFinished runs first on every path. A non-empty list fills
 * recommendAdapter and scrolls to the top, while an empty list and failure code 3034 both give
 * setRecommendVisibility(true,false,false). Success and 3034 set the flag true; any other failure
 * sets it false.
 */
package com.calmevex.student4.ui.main;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.RecommendBean;
import com.calmevex.student4.network.ResultObserver;

class RecommendCallback extends ResultObserver<RecommendBean> {
    final StudentFragment studentFragment;

    RecommendCallback(StudentFragment studentFragment) {
        this.studentFragment = studentFragment;
    }

    @Override
    protected void onSuccess(com.calmevex.student4.entity.RecommendBean recommendBean) {
        studentFragment.onLoadFinished();
        studentFragment.hasShownNetToast = true;
        // A null bean, null data and an empty list are all treated as empty.
        if (recommendBean == null || recommendBean.getData() == null || recommendBean.getData().size() == 0) {
            studentFragment.setRecommendVisibility(true,false,false);
        } else {
            studentFragment.setRecommendVisibility(false,true,false);
            studentFragment.recommendAdapter.setData(recommendBean.getData());
            studentFragment.recommendRecycler.scrollToPosition(0);
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        studentFragment.onLoadFinished();
        // With the flag true, a failure other than 3034 only toasts and keeps the current list
        // visible; with it false, the error state is also shown with the code written into
        // recommendNoteText.
        if (studentFragment.hasShownNetToast) {
            if (code == 3034) {
                studentFragment.setRecommendVisibility(true,false,false);
                studentFragment.hasShownNetToast = true;
            } else {
                studentFragment.hasShownNetToast = false;
                ToastUtils.showToast(studentFragment.getString(R.string.network_connect_error, code));
            }

        } else {
            if (code == 3034) {
                studentFragment.hasShownNetToast = true;
                studentFragment.setRecommendVisibility(true,false,false);
            } else {
                studentFragment.hasShownNetToast = false;
                studentFragment.setRecommendVisibility(false,false,true);
                studentFragment.recommendNoteText.setText(studentFragment.context.getString(R.string.recommend_connect_error, code));
                ToastUtils.showToast(studentFragment.getString(R.string.network_connect_error, code));
            }
        }
    }
}
