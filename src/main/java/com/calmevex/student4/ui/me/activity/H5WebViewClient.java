/*
 * Page-navigation client for H5Activity. It logs the URL when a page starts, when it finishes and
 * when a navigation is offered to the app. When a page finishes, it copies the WebView's title
 * into the activity's title bar. The remaining callbacks defer to the WebViewClient defaults, so
 * loading behaviour itself is unchanged.
 */
package com.calmevex.student4.ui.me.activity;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.Logger;

class H5WebViewClient extends WebViewClient {
    final H5Activity activity;

    H5WebViewClient(H5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.log(url);
        super.onPageFinished(view, url);
        // Uses the same filter as the chrome client's title callback: nothing is set when the bar,
        // the view or the title is null, or when the title starts with "http".
        if (activity.titleBar != null && view != null && view.getTitle() != null && !view.getTitle().startsWith("http")) {
            activity.titleBar.setTitle(view.getTitle());
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log(url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log(url);
        // Returning the superclass result keeps the default decision, so the WebView loads the URL
        // itself.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
