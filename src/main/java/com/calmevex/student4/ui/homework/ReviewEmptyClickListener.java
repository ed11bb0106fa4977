/*
 * Click listener for the review screen whose onClick is empty, so a click on the view it is
 * attached to triggers no action.
 */
package com.calmevex.student4.ui.homework;

import android.view.View;

// 复习页点击监听
class ReviewEmptyClickListener implements View.OnClickListener {

    final ReviewActivity activity;

    ReviewEmptyClickListener(ReviewActivity reviewActivity) {
        this.activity = reviewActivity;
    }

    @Override
    public void onClick(View v) {
        // 点击不做任何处理
    }
}
