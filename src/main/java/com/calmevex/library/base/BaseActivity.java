/*
 * Base activity that, in onCreate, registers itself with ActivityStack, creates an ImmersionBar,
 * registers a connectivity broadcast receiver and lays a full-window mask layer over the decor
 * view. onDestroy undoes the stack and receiver steps and then clears input-method references that
 * could keep the activity alive. The receiver type is not shown, so nothing here proves that it
 * calls onNetworkStateChanged. That method toasts on a real change only while isForeground, which
 * onResume and onStop refresh, is true. showOrangeMask and updateMaskColor recolor the mask and do
 * nothing while maskView is null.
 */
package com.calmevex.library.base;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.base.app.AppContext;
import app.lib.core.Strings;
import app.log.Logger;
import app.lib.core.util.ActivityStack;
import app.util.AppUtils;
import app.util.InputMethodLeakFix;
import app.util.ToastUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.library.broadcast.NetworkStateBroadcastReceiver;

public class BaseActivity extends AppCompatActivity {

    /**
     * False until the first onResume, so a state change before then shows no toast; its value
     * comes from the app-wide check in AppUtils, not from this activity's own resumed state.
     */
    private boolean isForeground;

    /**
     * -1 means no state has been reported yet, so the first report is only recorded and never
     * toasts.
     */
    protected int networkState = -1;
    private NetworkStateBroadcastReceiver networkReceiver;
    /**
     * Stays null if the decor view cast in addMaskView throws, and the mask methods then do
     * nothing.
     */
    private FrameLayout maskView;
    public ImmersionBar immersionBar;
    public int colorMode;

    // 注册网络状态广播接收者
    private void registerNetworkReceiver() {
        // Registered in onCreate and unregistered in onDestroy only when this reference is
        // non-null.
        networkReceiver = new NetworkStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * 透明度为 0 的橙色
     */
    public void showOrangeMask() {
        if (maskView != null) {
            maskView.setBackgroundColor(0x00FF9100);
        }
    }

    protected void addMaskView() {
        try {
            // Assumes the decor view is a FrameLayout; any exception is swallowed, so onCreate
            // still finishes without a mask.
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            maskView = new FrameLayout(this);
            maskView.setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // These flags let touches and focus pass through, so the overlay only tints the window
            // and never intercepts input.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            decorView.addView(maskView, params);
        } catch (Exception ignored) {
        }
    }

    public void updateMaskColor() {
        if (maskView != null) {
            // ARGB alpha 0x4A (74/255, about 29%) when AppContext.colorMode is set, otherwise 0x1A
            // (26/255, about 10%), on the same orange RGB.
            if (AppContext.colorMode) {
                maskView.setBackgroundColor(0x4AFF9100);
            } else {
                maskView.setBackgroundColor(0x1AFF9100);
            }
        }
    }

    // 0：无网络；1、2：有网络
    public void onNetworkStateChanged(int state) {
        // Example: the state goes -1 then 0, and nothing is shown because none was known before;
        // then 1 while in foreground shows global_has_network. Values outside 0 to 2 show nothing
        // but are still stored below.
        if (networkState > -1 && networkState != state) {
            switch (state) {
                case 0:
                    if (isForeground) {
                        ToastUtils.showToastById(Strings.global_no_network);
                    }
                    break;
                case 1:
                    if (isForeground) {
                        ToastUtils.showToastById(Strings.global_has_network);
                    }
                    break;
                case 2:
                    if (isForeground) {
                        ToastUtils.showToastById(Strings.global_has_network);
                    }
                    break;
            }
        }
        networkState = state;
        // colorMode receives the raw network state, not the AppContext.colorMode flag that
        // updateMaskColor reads.
        colorMode = state;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("----Activity onConfigurationChanged - " + this + "; orientation=" + newConfig.orientation);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("----Activity onCreate - " + this);
        ActivityStack.add(this);
        immersionBar = ImmersionBar.with(this);
        // 注册网络状态广播接收者
        registerNetworkReceiver();
        // Runs after the receiver is registered, so a failed mask never stops network tracking.
        addMaskView();
    }

    @Override
    protected void onDestroy() {
        Logger.log("----Activity onDestroy - " + this);
        super.onDestroy();
        ActivityStack.remove(this);
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        // Runs after super.onDestroy so the input-method manager no longer holds views of this
        // destroyed activity.
        InputMethodLeakFix.clearLastServedView();
        InputMethodLeakFix.clearHwActivityRefs(this);
        InputMethodLeakFix.clearServedViews((Context) this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("----Activity onPause - " + this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.log("----Activity onRestoreInstanceState - " + this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = AppUtils.isAppInForeground(this);
        Logger.log("----Activity onResume - " + this + "; isForeground=" + isForeground);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Logger.log("----Activity onSaveInstanceState - " + this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = AppUtils.isAppInForeground(this);
        Logger.log("----Activity onStop - " + this + "; isForeground=" + isForeground);
    }
}
