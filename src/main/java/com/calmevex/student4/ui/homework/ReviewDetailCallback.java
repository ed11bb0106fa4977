/*
 * A ResultObserver for BaseBean requests in which both the success and failure callbacks are
 * empty, so the request's outcome changes nothing on the screen.
 */
package com.calmevex.student4.ui.homework;

import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ResultObserver;

/**
 * ReviewDetailCallback - 不处理结果的请求回调
 */
class ReviewDetailCallback extends ResultObserver<BaseBean> {
    final ReviewDetailActivity activity;

    ReviewDetailCallback(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequestFailed(int code, String errorMsg) {
    }

    @Override
    protected void onSuccess(BaseBean baseBean) {
    }
}
