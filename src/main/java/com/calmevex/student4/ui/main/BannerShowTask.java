/*
 * Runnable that pushes a banner's data into a banner view holder's adapter and then refreshes the
 * banner view, doing nothing when the holder has no adapter yet or the banner is null.
 */
package com.calmevex.student4.ui.main;

import com.calmevex.student4.entity.BannerBean;

class BannerShowTask implements Runnable {
    final TaskAdapter.BannerViewHolder holder;
    final BannerBean banner;

    BannerShowTask(TaskAdapter.BannerViewHolder viewHolder, BannerBean bannerBean) {
        holder = viewHolder;
        banner = bannerBean;
    }

    @Override
    public void run() {
        if (holder.bannerAdapter == null || banner == null) {
            return;
        }
        holder.bannerAdapter.setItems(this.banner.getData());
        holder.bannerView.refresh();
    }
}
