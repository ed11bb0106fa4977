/*
 * WebChromeClient for the review detail WebView. Its only override passes progress straight to the
 * superclass, so progress changes have no effect on the activity.
 */
package com.calmevex.student4.ui.homework;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * ReviewWebChromeClient - WebView进度回调
 */
class ReviewWebChromeClient extends WebChromeClient {
    final ReviewDetailActivity activity;

    ReviewWebChromeClient(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
