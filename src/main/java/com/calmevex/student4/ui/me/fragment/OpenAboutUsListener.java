/*
 * Opens AboutUsActivity on click, using the fragment's context to build the intent and the
 * fragment itself to start it.
 */
package com.calmevex.student4.ui.me.fragment;

import android.content.Intent;
import android.view.View;

import com.calmevex.student4.ui.me.activity.AboutUsActivity;

/**
 * 跳转关于我们页面
 */
class OpenAboutUsListener implements View.OnClickListener {
    final SystemSettingFragment fragment;
    OpenAboutUsListener(SystemSettingFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        //跳转关于我们页面
        Intent intent = new Intent(fragment.getContext(), AboutUsActivity.class);
        fragment.startActivity(intent);
    }
}
