/*
 * Copies each page title the WebView reports into H5Activity's title bar, after logging it.
 */
package com.calmevex.student4.ui.me.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.log.Logger;

class H5TitleChromeClient extends WebChromeClient {
    final H5Activity activity;

    H5TitleChromeClient(H5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        Logger.log("onReceivedTitle " + title);
        // The title is skipped when the bar or title is null or the title starts with "http", so a
        // URL-like title never replaces the bar's text.
        if (activity.titleBar != null && title != null && !title.startsWith("http")) {
            activity.titleBar.setTitle(title);
        }
    }
}
