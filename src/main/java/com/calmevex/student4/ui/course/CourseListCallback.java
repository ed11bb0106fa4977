/*
 * Applies the course-list response to the fragment's views and adapter. Exactly one of three views
 * is left visible: the list, the empty image or the error layout. The fragment's retried flag ties
 * the calls together. Once a load has succeeded, or has failed with code 3001, a later failure
 * with any other code only shows a toast and keeps the current content on screen.
 */
package com.calmevex.student4.ui.course;

import android.view.View;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.CourseListBean;

class CourseListCallback extends ResultObserver<CourseListBean> {
    final CourseFragment fragment;
    CourseListCallback(CourseFragment fragment) {
        super();
        this.fragment = fragment;
    }
    @Override
    protected void onSuccess(CourseListBean bean) {
        fragment.dismissLoading();
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.finishRefresh();
        }
        // Set before the null check, so even an empty answer counts as a completed load for later
        // failures.
        fragment.retried = true;
        // A null bean or null data is shown as an empty course list rather than as an error.
        if (bean == null || bean.getData() == null) {
            fragment.recyclerView.setVisibility(View.GONE);
            fragment.emptyImage.setVisibility(View.VISIBLE);
            fragment.errorLayout.setVisibility(View.GONE);
            return;
        }
        fragment.recyclerView.setVisibility(View.VISIBLE);
        fragment.emptyImage.setVisibility(View.GONE);
        fragment.errorLayout.setVisibility(View.GONE);
        fragment.adapter.setCourses(bean.getData());
    }
    @Override
    protected void onRequestFailed(int code, String errorMsg) {
        fragment.dismissLoading();
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.finishRefresh();
        }
        // For example, after an earlier success a failure with code 500 only shows a toast; if the
        // very first load fails with 500, the error layout is shown with the message instead.
        if (fragment.retried) {
            if (code == 3001) {
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.emptyImage.setVisibility(View.VISIBLE);
                fragment.errorLayout.setVisibility(View.GONE);
            } else {
                ToastUtils.showToast(fragment.getString(R.string.network_connect_error, code));
            }
        } else {
            // Code 3001 is handled as "no courses" on both branches and also marks the load as
            // done.
            if (code == 3001) {
                fragment.retried = true;
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.emptyImage.setVisibility(View.VISIBLE);
                fragment.errorLayout.setVisibility(View.GONE);
            } else {
                fragment.recyclerView.setVisibility(View.GONE);
                fragment.emptyImage.setVisibility(View.GONE);
                fragment.errorLayout.setVisibility(View.VISIBLE);
                fragment.errorText.setText(fragment.getString(R.string.network_connect_error, code));
                ToastUtils.showToast(fragment.getString(R.string.network_connect_error, code));
            }
        }
    }
}
