/*
 * Hosts a WebView that loads either the URL in the "url" extra or a bundled agreement page chosen
 * by the "url_type" extra and the device type. Pages call native code through the JsToAndroid
 * bridge, whose prompt method passes a JSON string to handleNativeCall. Its "msgTag" field selects
 * returning client data, showing a confirm dialog, or going back to login. Dialog answers travel
 * through CallbackHandler to sendAlertResult, which calls the page's webapi.alertViewBack, and
 * onDestroy clears cookies, storage and caches before destroying the WebView.
 */
package com.calmevex.student4.ui.me.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.log.Logger;
import com.google.gson.Gson;

import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.entity.AlertViewBean;
import com.calmevex.student4.ui.BaseAdaptActivity;
import com.calmevex.student4.ui.login.LoginActivity;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.JsonParamFiller;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.ConfirmDialog;
import com.calmevex.student4.widget.TitleBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5Activity extends BaseAdaptActivity {

    private WebView webView;

    TitleBar titleBar;

    private ConfirmDialog alertDialog;

    /**
     * On phones a url_type of 0, which is also the default when the extra is missing, loads the
     * service page, and any other value loads the privacy page, each with a fixed title. Tablets
     * load the pad versions and leave the title bar alone.
     */
    private void loadLocalPage() {
        if (TabletUtil.isPhone()) {
            if (getIntent().getIntExtra("url_type", 0) == 0) {
                if (titleBar != null) {
                    titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());
                    titleBar.setTitle("示例课堂用户服务协议");
                }
                webView.loadUrl("file:///android_asset/service.html");
            } else {
                if (titleBar != null) {
                    titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());
                    titleBar.setTitle("示例课堂用户隐私政策");
                }
                webView.loadUrl("file:///android_asset/private.html");
            }
        } else {
            if (getIntent().getIntExtra("url_type", 0) == 0) {
                webView.loadUrl("file:///android_asset/service_pad.html");
            } else {
                webView.loadUrl("file:///android_asset/private_pad.html");
            }
        }
    }

    /**
     * Enables JavaScript and DOM storage and allows file access so the bundled asset pages load.
     * File URLs may not read other files or other origins, and mixed HTTP content is refused from
     * Lollipop on.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.setWebViewClient(new H5WebViewClient(this));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebChromeClient(new H5WebChromeClient(this));
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new H5TitleChromeClient(this));
        // Exposes JsBridge to page scripts under the name JsToAndroid; prompt is its only
        // @JavascriptInterface method, so it is the one scripts can call.
        webView.addJavascriptInterface(new JsBridge(), "JsToAndroid");
        // Appends " ACAndroidClient/" and the app name to the default user agent, so pages can
        // tell they run inside this app.
        webSettings.setUserAgentString(webView.getSettings().getUserAgentString() + " ACAndroidClient/" + getResources().getString(R.string.app_name));

    }

    /**
     * Returns a string synchronously to the page. It stays empty for every tag other than
     * getClientDataSync and on any parse failure, because all exceptions are caught and printed.
     */
    public String handleNativeCall(String params) {
        Logger.check(params);
        String result = "";
        try {
            JSONObject jsonParams = new JSONObject(params);
            String tag = jsonParams.getString("msgTag");
            // Every element of "data" is cast to String; a non-string element throws
            // ClassCastException, which the outer catch absorbs, so the page gets an empty string.
            // For data ["channel"], the result holds what JsonParamFiller fills plus channel set
            // to the channel code, which overwrites any filled value. An empty array returns {}.
            if (tag.equals("getClientDataSync")) {
                try {
                    JSONObject resultJson0 = new JSONObject();
                    JSONArray jsonArray = jsonParams.getJSONArray("data");
                    ArrayList<String> values0 = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object data = jsonArray.get(i);
                        values0.add((String)data);
                    }
                    if (values0.size() > 0) {
                        JsonParamFiller.fillParams(resultJson0, values0);
                        if (values0.contains("channel")) {
                            resultJson0.put("channel", AppConfig.getChannelCode());
                        }

                    }
                    result = resultJson0.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (tag.equals("alertView")) {
                // The whole message is parsed with Gson into AlertViewBean to read the dialog
                // texts and the id.
                AlertViewBean alertViewBean = new Gson().fromJson(jsonParams.toString(), AlertViewBean.class);
                String title = alertViewBean.title;
                String cancel = alertViewBean.cancel;
                String content = alertViewBean.content;
                String confirm = alertViewBean.confirm;
                String id = alertViewBean.id;

                // The bridge is called on the WebView's own thread; the dialog is built on the UI thread.
                runOnUiThread(() -> {
                    // A dialog that is still showing is dismissed before a new one replaces it, so
                    // only the newest alert is on screen.
                    if (!isFinishing()) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                    alertDialog = new ConfirmDialog(this);
                    alertDialog.setContent(content);
                    alertDialog.setCancelButton(cancel, v -> {
                        try {
                            // Only ids containing "H5_" send the choice back to the page. The JSON
                            // goes through the handler, so sendAlertResult runs on the handler's
                            // looper thread. A null id throws here and is caught, so no answer is
                            // sent.
                            if (id.contains("H5_")) {
                                JSONObject resultObject = new JSONObject();
                                resultObject.put("msgTag", "alertViewBack");
                                resultObject.put("id", id);
                                resultObject.put("select", "cancel");
                                Message message = new Message();
                                message.what = 0;
                                message.obj = resultObject.toString();
                                handler.sendMessage(message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    alertDialog.setConfirmButton(confirm, v -> {
                        try {
                            if (id.contains("H5_")) {
                                JSONObject resultObject = new JSONObject();
                                resultObject.put("msgTag", "alertViewBack");
                                resultObject.put("id", id);
                                resultObject.put("select", "confirm");
                                Message message = new Message();
                                message.what = 0;
                                message.obj = resultObject.toString();
                                handler.sendMessage(message);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    if (!isFinishing()) {
                        if (alertDialog != null && !alertDialog.isShowing()) {
                            alertDialog.show();
                        }
                    }
                });
            } else if ("toClientLogin".equals(tag)) {
                // Clears the stored user data, starts the login screen with NEW_TASK and
                // CLEAR_TASK so every activity in the task is removed, and finishes this one.
                AppPrefs.getInstance().clearUserData();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void sendAlertResult(String result) {
        // Skips the call when there is no result or no WebView.
        if (result != null && webView != null) {
            // Quote the payload so page-supplied text cannot break out of the JS string literal
            webView.evaluateJavascript("javascript:webapi.alertViewBack(" + JSONObject.quote(result) + ")", null);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        if (TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5_activity);
        webView = findViewById(R.id.wvView);
        titleBar = findViewById(R.id.tbTitle);
        if (titleBar != null) {
            titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());
        }
        setupWebView();
        // A "title" extra overrides the title bar text; on phones, pages loaded by loadLocalPage
        // set their own title afterwards.
        if (getIntent() != null && getIntent().hasExtra("title")) {
            if (titleBar != null) {
                titleBar.setTitle(getIntent().getStringExtra("title"));
            }
        }
        // The "url" extra wins, and only without it does the bundled page load.
        if (getIntent() != null && getIntent().hasExtra("url")) {
            webView.loadUrl(getIntent().getStringExtra("url"));
        } else {
            loadLocalPage();
        }
        if (TabletUtil.isTablet()) {
            ImageView ivClose = findViewById(R.id.ivClose);
            if (ivClose != null) {
                ivClose.setOnClickListener(v -> onBackPressed());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. It clears all cookies, the WebView databases, caches, form
        // data and web storage, then detaches both clients and disables JavaScript before
        // destroy().
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        deleteDatabase("WebView.db");
        deleteDatabase("WebViewCache.d");
        webView.clearCache(true);
        webView.clearFormData();
        this.getCacheDir().delete();
        WebStorage.getInstance().deleteAllData();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.clearCache(true);
        webView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Phones fit the status bar to the title bar with dark icons; tablets use light status bar
        // text.
        if (TabletUtil.isPhone()) {
            immersionBar.titleBar(findViewById(R.id.tbTitle)).statusBarDarkFont(true).navigationBarEnable(false).init();
        } else {
            immersionBar.statusBarDarkFont(false).navigationBarEnable(false).init();
        }
    }

    final class JsBridge {
        @JavascriptInterface
        public String prompt(String params) {
            return handleNativeCall(params);
        }
    }

    /**
     * Holds the activity weakly, so a pending message does not keep a destroyed activity alive.
     * Messages that arrive after the activity is collected are dropped, and only a what value of 0
     * is handled.
     */
    private static class CallbackHandler extends Handler {
        private final WeakReference<H5Activity> activityRef;

        public CallbackHandler(H5Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            H5Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (msg.what == 0) {
                String result = (String) msg.obj;
                activity.sendAlertResult(result);
            }
        }
    }

    /**
     * Created when the activity is constructed; the no-argument Handler constructor ties it to
     * that thread's looper, which is where dialog answers are handed to the WebView.
     */
    private CallbackHandler handler = new CallbackHandler(this);
}
