/*
 * Loads the review puzzle list into ReviewActivity. A non-empty response refills the questions,
 * refreshes the adapter, stores the list as puzzles, saves the work result and sizes the layout
 * for the item count. A failure shows a toast.
 */
package com.calmevex.student4.ui.homework;

import app.util.ToastUtils;

import com.calmevex.student4.entity.PuzzleBean;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.ErrorReporter;
import com.calmevex.student4.util.LogReporter;

/**
 * ReviewListCallback - 复习列表加载回调
 */
class ReviewListCallback extends ResultObserver<PuzzleBean> {
    final ReviewActivity activity;

    ReviewListCallback(ReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(PuzzleBean puzzleBean) {
        // A null bean, null data or an empty list leaves the current questions untouched.
        if (puzzleBean != null && puzzleBean.getData() != null && puzzleBean.getData().size() != 0) {
            activity.questions.clear();
            activity.questions.addAll(puzzleBean.getData());
            activity.questionAdapter.notifyDataSetChanged();
            // puzzles refers to the response list itself, whereas questions is the activity's own
            // list refilled with the same elements.
            activity.puzzles = puzzleBean.getData();
            activity.saveWorkResult();
            activity.adjustQuestionLayout(puzzleBean.getData().size());
        }
    }

    @Override
    protected void onRequestFailed(int code, String errorMsg) {
        ToastUtils.showToast(ErrorMessages.getErrorMessage(code, errorMsg));
        // Code 3020 also triggers an error report and an operation log carrying the lesson tag;
        // the message text labels this case as a missing review.
        if (code == 3020) {
            ErrorReporter.reportError(6, 60001, errorMsg);
            LogReporter.reportOperation(8, 7, "复习不存在 " + activity.lessonTag);
        }
    }
}
