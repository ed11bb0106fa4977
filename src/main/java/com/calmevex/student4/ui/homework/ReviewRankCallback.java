/*
 * Handles the listRank answer for ReviewActivity. It shows the self and rank sections, stores and
 * draws the student's own rank, and either refills the shared top-ten list or shows the empty
 * note. A failed request leaves the screen unchanged.
 */
package com.calmevex.student4.ui.homework;

import android.view.View;

import com.calmevex.student4.entity.ReviewRankBean;
import com.calmevex.student4.network.ResultObserver;

class ReviewRankCallback extends ResultObserver<ReviewRankBean> {
    final ReviewActivity activity;

    ReviewRankCallback(ReviewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onSuccess(ReviewRankBean bean) {
        // Both sections become visible on any successful answer, even when the bean or its data is
        // null.
        activity.meLayout.setVisibility(View.VISIBLE);
        activity.rankLayout.setVisibility(View.VISIBLE);
        if (bean != null && bean.getData() != null) {
            activity.selfRank = bean.getData().getSelf();
            activity.updateSelfRank();
            // A missing or empty top-ten list shows the empty note in place of the list.
            if (bean.getData().getTopTen() != null && bean.getData().getTopTen().size() != 0) {
                activity.rankList.setVisibility(View.VISIBLE);
                activity.emptyNote.setVisibility(View.GONE);
                // Clearing and refilling in place keeps the list object the adapter already holds,
                // so notifyDataSetChanged is enough to redraw it.
                activity.rankItems.clear();
                activity.rankItems.addAll(bean.getData().getTopTen());
                activity.rankAdapter.notifyDataSetChanged();
            } else {
                activity.emptyNote.setVisibility(View.VISIBLE);
                activity.rankList.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRequestFailed(int code, String resp) {
        // nothing to do
    }
}
