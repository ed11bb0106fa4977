/*
 * Handles a click on one row of ReviewActivity's question adapter. A status-0 item only shows the
 * locked toast; otherwise the adapter's click listener, if set, receives the position and the
 * item.
 */
package com.calmevex.student4.ui.homework;

import android.view.View;

import app.util.ToastUtils;

import com.calmevex.student4.R;

/**
 * QuestionClickListener - 题目点击监听
 */
class QuestionClickListener implements View.OnClickListener {
    final ReviewActivity.QuestionAdapter adapter;
    final int position;

    QuestionClickListener(ReviewActivity.QuestionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The item is looked up by position at click time, so it reflects adapter.items as it is
        // at that moment.
        if (adapter.items.get(position).getStatus() == 0) {
            ToastUtils.showToastById(R.string.review_rank_locked);
        } else if (adapter.clickListener != null) {
            adapter.clickListener.onQuestionClick(position, adapter.items.get(position));
        }
    }
}
