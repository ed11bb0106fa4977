/*
 * Result observer for a puzzle request that keeps the puzzle data it was created with and hands it
 * back to the review activity. On success it opens that puzzle's detail; on failure it passes the
 * data with the error code and message to handleStartFailure.
 */
package com.calmevex.student4.ui.homework;

import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.entity.PuzzleBean;
import com.calmevex.student4.network.ResultObserver;

// 拼图接口回调
class ReviewPuzzleCallback extends ResultObserver<BaseBean> {

    final ReviewActivity activity;
    /**
     * Kept so both outcomes act on the same puzzle that started the request.
     */
    final PuzzleBean.Data data;

    ReviewPuzzleCallback(ReviewActivity reviewActivity, PuzzleBean.Data puzzleData) {
        this.activity = reviewActivity;
        this.data = puzzleData;
    }

    @Override
    protected void onRequestFailed(int errorCode, String errorMessage) {
        this.activity.handleStartFailure(this.data, errorCode, errorMessage);
    }

    @Override
    protected void onSuccess(BaseBean result) {
        this.activity.openPuzzleDetail(this.data);
    }
}
