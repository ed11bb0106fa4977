/*
 * Returns the activity's Resources after passing them to AutoSizeUtil along with a design width
 * that depends on whether the device is a phone.
 */
package com.calmevex.student4.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;

import app.util.AutoSizeUtil;

import com.calmevex.library.base.BaseActivity;
import com.calmevex.student4.util.TabletUtil;

@SuppressLint("Registered")
public class BaseAdaptActivity extends BaseActivity {

    @Override
    public Resources getResources() {
        // Design width: 375 on phones, 600 otherwise.
        float baseSize = TabletUtil.isPhone() ? 375f : 600f;
        Resources resources = super.getResources();
        // Runs on every getResources call, so the returned Resources have always gone through
        // AutoSizeUtil first.
        AutoSizeUtil.init(this, resources, baseSize);
        return resources;
    }
}
