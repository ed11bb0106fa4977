/*
 * Wraps activity.reload() in a Runnable so that a reload can be posted for later execution.
 */
package com.calmevex.student4.ui.homework;

/**
 * RefreshRunnable - 重新加载
 */
class RefreshRunnable implements Runnable {
    final ReviewDetailActivity activity;

    RefreshRunnable(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reload();
    }
}
