/*
 * Follows the classroom WebView's page lifecycle, logs each step and keeps the activity's loading
 * state in step with it. A page start resets both progress counters, clears the presenter's
 * JS-ready flag and shows the web loading view. A page finish, when the lesson isn't ready, shows
 * the web view and sets the flag again. Load errors are logged and sent to both the error and
 * operation reporters. SSL errors cancel the load, and URL overrides log the URL and then defer to
 * the default behavior.
 */
package com.calmevex.student4.ui.classroom;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.log.Logger;

import com.calmevex.student4.util.ErrorReporter;
import com.calmevex.student4.util.LogReporter;

class ClassRoomWebViewClient extends WebViewClient {

    final ClassRoomActivity activity;

    ClassRoomWebViewClient(ClassRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        Logger.log("----------------WV onLoadResource " + url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.log("----------------WV onPageFinished: " + url + " ----------------");
        super.onPageFinished(view, url);
        // When the lesson is ready, the JS-ready flag is left to the chrome client, which sets it
        // once combined progress reaches 100.
        if (!activity.lessonReady) {
            if (activity.roomLayout != null) {
                activity.roomLayout.showWebView();
            }
            activity.presenter.setJsReady(true);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.log("----------------WV onPageStarted: " + url + " ----------------");
        super.onPageStarted(view, url, favicon);
        // Both counters are reset so that a reload starts combined progress from zero, not from
        // the previous page's value.
        activity.progress = 0;
        activity.progressIncrement = 0;
        activity.presenter.setJsReady(false);
        if (activity.roomLayout != null) {
            activity.roomLayout.showWebLoading();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        Logger.log("----------------WV onReceivedError: " + description + " ----------------");
        // The error code and description are joined with a space and sent to both reporters with
        // the same fixed ids that the newer overload uses.
        ErrorReporter.reportError(1, 10003, errorCode + " " + description);
        LogReporter.reportOperation(7, 16, errorCode + " " + description);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The handler is cancelled for every SSL error and proceed is never called, so a page with
        // a certificate error does not load.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Logger.log("----------------WV shouldOverrideUrlLoading: " + request + " ----------------");
        // Returning the base result leaves the URL to the WebView; this overload serves newer API
        // levels and the String overload serves older ones.
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.log("----------------WV shouldOverrideUrlLoading: " + url + " ----------------");
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The base method isn't called: it hands main-frame errors to the older overload, which
        // would report them a second time.
        if (error != null) {
            Logger.log("----------------WV onReceivedError: " + error.toString() + " ----------------");
        }
        // getErrorCode and getDescription need API 23, so on older devices this overload only logs
        // the error.
        if (Build.VERSION.SDK_INT >= 23 && error != null) {
            ErrorReporter.reportError(1, 10003, error.getErrorCode() + " " + error.getDescription());
            LogReporter.reportOperation(7, 16, error.getErrorCode() + " " + error.getDescription());
        }
    }
}
