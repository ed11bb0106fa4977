/*
 * Links the page load cycle to the activity's loading UI and error logging. A page start shows the
 * loading view, starts its animation and schedules message 206 on timeoutHandler after 10 seconds.
 * A page finish hides the view, stops the animation and cancels 206, so 206 is delivered only if a
 * page takes longer than 10 seconds to finish. Load and HTTP errors go to LogReporter.
 */
package com.calmevex.student4.ui.homework;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import app.log.Logger;

import com.calmevex.student4.util.LogReporter;

/**
 * ReviewWebViewClient - WebView回调客户端
 */
class ReviewWebViewClient extends WebViewClient {
    final ReviewDetailActivity activity;

    ReviewWebViewClient(ReviewDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Logger.log((Object) ("---> onLoadResource: " + url));
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.log((Object) ("---> onPageFinished: " + url));
        super.onPageFinished(view, url);
        // 8 is View.GONE, and the 0 in onPageStarted is View.VISIBLE.
        activity.loadingView.setVisibility(8);
        activity.loadingAnimator.stop();
        activity.timeoutHandler.removeMessages(206);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log((Object) ("---> onPageStarted: " + url));
        super.onPageStarted(view, url, favicon);
        activity.loadingView.setVisibility(0);
        activity.loadingAnimator.start(true);
        // Every page start queues another 206. A single onPageFinished removes all pending 206
        // messages, because removeMessages clears every match.
        activity.timeoutHandler.sendEmptyMessageDelayed(206, 10000L);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogReporter.reportOperation(8, 5, "onReceivedError " + description);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // getStatusCode is only read on API 23 and above, so HTTP errors on older versions are not
        // reported.
        if (Build.VERSION.SDK_INT >= 23) {
            LogReporter.reportOperation(8, 5, "onReceivedHttpError " + errorResponse.getStatusCode());
        }
    }

    @RequiresApi(api = 21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Both overloads defer to WebViewClient, which leaves URL loading to the WebView's default
        // handling.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (Build.VERSION.SDK_INT >= 23) {
            LogReporter.reportOperation(8, 5, "onReceivedError " + error.getDescription().toString());
        }
    }
}
