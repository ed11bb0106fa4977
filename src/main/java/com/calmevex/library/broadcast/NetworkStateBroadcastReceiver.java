/*
 * Forwards each received network-change broadcast to the BaseActivity it was delivered to, passing
 * the type worked out by AppUtils.getNetworkType.
 */
package com.calmevex.library.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calmevex.library.base.BaseActivity;

import app.util.AppUtils;

/**
 * 网络状态变化广播：把网络类型（0 无网络，1 WIFI，2 移动网络）交给注册它的 Activity
 */
public class NetworkStateBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // With any other Context, such as the application's, the broadcast is ignored.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).onNetworkStateChanged(AppUtils.getNetworkType(context));
        }
    }
}
