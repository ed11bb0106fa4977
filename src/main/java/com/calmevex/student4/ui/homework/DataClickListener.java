/*
 * Binds one PuzzleBean.Data item to a view, so that a click opens that puzzle's detail through
 * ReviewActivity.openPuzzleDetail.
 */
package com.calmevex.student4.ui.homework;

import android.view.View;

import com.calmevex.student4.entity.PuzzleBean;

/**
 * DataClickListener - 点击题目监听
 */
class DataClickListener implements View.OnClickListener {
    final ReviewActivity activity;
    /**
     * The item captured at construction is the one that gets opened.
     */
    final PuzzleBean.Data data;

    DataClickListener(ReviewActivity activity, PuzzleBean.Data data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        activity.openPuzzleDetail(data);
    }
}
