/*
 * Takes the user from a dialog to the system's details screen for this app, where its settings can
 * be changed. On a click it builds an application-details intent that targets this package and
 * starts it in a new task through the held activity. It then cancels the dialog.
 */
package com.calmevex.student4.ui.course;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class AppSettingsClickListener implements DialogInterface.OnClickListener {
    final CoursePathActivity activity;
    AppSettingsClickListener(CoursePathActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        dialog.cancel();
    }
}
