/*
 * Clickable text span that opens the system Wi-Fi settings when tapped, drawn in the link colour
 * but without the default underline.
 */
package com.calmevex.student4.ui.main;

import android.content.Intent;
import android.provider.Settings;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

class WifiSettingsSpan2 extends ClickableSpan {
    final Fragment fragment;

    WifiSettingsSpan2(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(@NonNull View widget) {
        // Started through the fragment, so the fragment must be attached when the span is tapped,
        // or startActivity throws.
        fragment.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
