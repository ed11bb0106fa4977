/*
 * Click target inside the retry hint built by RecommendActivity: a tap opens the system Wi-Fi
 * settings screen.
 */
package com.calmevex.student4.ui.recommend;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

class WifiSettingsSpan extends ClickableSpan {
    final RecommendActivity activity;
    WifiSettingsSpan(RecommendActivity recommendactivity) {
        super();
        activity = recommendactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
    }

    @Override
    public void updateDrawState(TextPaint textpaint)
    {
        super.updateDrawState(textpaint);
        // The span draws no underline of its own; the visible one comes from the separate
        // UnderlineSpan on the same range.
        textpaint.setUnderlineText(false);
    }
}
