/*
 * Network result observer for a BaseBean response whose success and failure handlers both do
 * nothing, so the request's outcome is ignored.
 */
package com.calmevex.student4.ui.main;

import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ResultObserver;

class BaseBeanCallback extends ResultObserver<BaseBean> {
    final MainActivity activity;

    BaseBeanCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(BaseBean data) {
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
    }
}
