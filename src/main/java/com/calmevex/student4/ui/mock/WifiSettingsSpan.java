/*
 * Clickable span that opens the system Wi-Fi settings screen when tapped, with the default
 * underlined link look. The tablet layout puts it on the network error message.
 */
package com.calmevex.student4.ui.mock;

import android.content.Intent;
import android.provider.Settings;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class WifiSettingsSpan extends ClickableSpan {

    final TempCourseActivity activity;

    WifiSettingsSpan(TempCourseActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(@NonNull View widget) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
