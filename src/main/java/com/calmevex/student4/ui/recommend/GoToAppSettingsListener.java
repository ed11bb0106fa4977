/*
 * Positive-button handler for the microphone permission dialog: opens the system details screen
 * for this app, addressed by its package name, then cancels the dialog.
 */
package com.calmevex.student4.ui.recommend;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class GoToAppSettingsListener implements DialogInterface.OnClickListener {
    final RecommendActivity activity;
    GoToAppSettingsListener(RecommendActivity recommendactivity) {
        super();
        activity = recommendactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory("android.intent.category.DEFAULT");
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(268435456);
        activity.startActivity(intent);
        dialog.cancel();
    }
}
