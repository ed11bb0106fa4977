/*
 * Clickable span that opens the system Wi-Fi settings screen through
 * Settings.ACTION_WIFI_SETTINGS. It keeps the ClickableSpan styling except the underline, and the
 * phone layout puts it on part of the network error message.
 */
package com.calmevex.student4.ui.mock;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class WifiSettingsNoUnderlineSpan extends ClickableSpan {

    final TempCourseActivity activity;

    WifiSettingsNoUnderlineSpan(TempCourseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(@NonNull View widget) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

}
