/*
 * A clickable text span that opens the system Wi-Fi settings screen from the fragment and is drawn
 * without the default underline.
 */
package com.calmevex.student4.ui.course;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class WifiSettingsSpan2 extends ClickableSpan {
    /**
     * Wifi 设置跳转点击代理
     */
    WifiSettingsSpan2(CoursePathFragment fragment) {
        super();
        this.fragment = fragment;
    }

    final CoursePathFragment fragment;

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        fragment.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super, so the link colour applied there is kept and only the underline is
        // removed.
        ds.setUnderlineText(false);
    }
}
