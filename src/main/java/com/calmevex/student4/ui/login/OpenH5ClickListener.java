/*
 * Click listener that starts H5Activity from the login activity, passing UrlConfig.agreementUrl as
 * the url extra.
 */
package com.calmevex.student4.ui.login;

import android.content.Intent;
import android.view.View;

import com.calmevex.student4.ui.me.activity.H5Activity;
import com.calmevex.student4.util.UrlConfig;

// 阅读协议点击监听
class OpenH5ClickListener implements View.OnClickListener {

    final LoginActivity activity;

    OpenH5ClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, H5Activity.class);
        intent.putExtra("url", UrlConfig.agreementUrl);
        this.activity.startActivity(intent);
    }
}
