/*
 * Clickable text span that opens the system Wi-Fi settings screen through the TaskFragment when
 * tapped.
 */
package com.calmevex.student4.ui.main;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

class WifiSettingsSpan3 extends ClickableSpan {
    final TaskFragment taskFragment;
    WifiSettingsSpan3(TaskFragment taskFragment) {
        this.taskFragment = taskFragment;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        taskFragment.startActivity(intent);
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Keeps the default link colour from super but turns off the underline.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);;
    }
}
