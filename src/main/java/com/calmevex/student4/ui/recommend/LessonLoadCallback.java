/*
 * Receives the recommend-list response requested by RecommendActivity.loadData and switches the
 * activity's three views (the list, the empty view and the network-error layout) to match. Both
 * outcomes first end loading through finishLoading. The activity's networkError flag is shared
 * state: success and error code 3034 set it true, and other failures clear it. On a failure, the
 * flag decides whether the current screen is kept behind a toast or replaced by the error layout.
 */
package com.calmevex.student4.ui.recommend;

import android.view.View;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.RecommendBean;

class LessonLoadCallback extends ResultObserver<RecommendBean> {

    final RecommendActivity activity;

    LessonLoadCallback(RecommendActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onSuccess(RecommendBean result) {
        // Set before the data check, so even an empty result counts as a success for later
        // failures.
        activity.networkError = true;
        activity.finishLoading();
        // Null or empty data shows the empty view in place of the list and error layout.
        if (result != null && result.getData() != null && result.getData().size() != 0) {
            activity.emptyView.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.VISIBLE);
            activity.netErrorLayout.setVisibility(View.GONE);
            activity.adapter.setData(result.getData());
        } else {
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.recyclerView.setVisibility(View.GONE);
            activity.netErrorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRequestFailed(int errorCode, String message) {
        activity.finishLoading();
        // Example: after a success the flag is true, so a failure with code 500 only toasts and
        // clears the flag; a second failure with 500 then takes the outer else branch and shows
        // the error layout.
        if (activity.networkError) {
            // Code 3034 is handled the same way whatever the flag holds, like an empty result.
            if (errorCode == 3034) {
                activity.networkError = true;
                activity.emptyView.setVisibility(View.VISIBLE);
                activity.recyclerView.setVisibility(View.GONE);
                activity.netErrorLayout.setVisibility(View.GONE);
            } else {
                activity.networkError = false;
                ToastUtils.showToast(activity.getString(R.string.network_connect_error, errorCode));
            }
        } else {
            if (errorCode == 3034) {
                activity.networkError = true;
                activity.emptyView.setVisibility(View.VISIBLE);
                activity.recyclerView.setVisibility(View.GONE);
                activity.netErrorLayout.setVisibility(View.GONE);
            } else {
                activity.networkError = false;
                activity.emptyView.setVisibility(View.GONE);
                activity.recyclerView.setVisibility(View.GONE);
                activity.netErrorLayout.setVisibility(View.VISIBLE);
                activity.netErrorText.setText(activity.getString(R.string.network_connect_error,
                        errorCode));
                ToastUtils.showToast(activity.getString(R.string.network_connect_error,
                        errorCode));
            }
        }
    }
}
