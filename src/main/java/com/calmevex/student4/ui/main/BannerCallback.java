/*
 * Receives the banner request result for a TaskFragment and hands any non-null banner to the
 * fragment's adapter through setBanner; failures do nothing, so whatever banner was shown before
 * stays on screen.
 */
package com.calmevex.student4.ui.main;

import com.calmevex.student4.network.ResultObserver;

class BannerCallback extends ResultObserver<com.calmevex.student4.entity.BannerBean> {
    final TaskFragment taskFragment;

    BannerCallback(TaskFragment taskFragment) {
        this.taskFragment = taskFragment;
    }

    @Override
    protected void onSuccess(com.calmevex.student4.entity.BannerBean bannerBean) {
        if (bannerBean != null) {
            taskFragment.adapter.setBanner(bannerBean);
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
    }
}
