/*
 * Chrome client for H5Activity that passes progress updates straight to the default
 * WebChromeClient handling and adds nothing of its own.
 */
package com.calmevex.student4.ui.me.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class H5WebChromeClient extends WebChromeClient {
    final H5Activity activity;

    H5WebChromeClient(H5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
