/*
 * Dialog button listener that opens this app's page in the system settings, identified by
 * "package:" followed by the activity's package name, launches it as a new task, and then cancels
 * the dialog.
 */
package com.calmevex.student4.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class OpenSettingsSecondClickListener implements DialogInterface.OnClickListener {

    final PermissionBaseActivity activity;

    OpenSettingsSecondClickListener(PermissionBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        dialog.cancel();
    }
}
