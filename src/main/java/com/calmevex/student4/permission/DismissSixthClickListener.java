/*
 * Dialog button listener that just cancels its own dialog; the activity it keeps is never read by
 * onClick.
 */
package com.calmevex.student4.permission;

import android.content.DialogInterface;

class DismissSixthClickListener implements DialogInterface.OnClickListener {

    final PermissionBaseActivity activity;

    DismissSixthClickListener(PermissionBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }

}
