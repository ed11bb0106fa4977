package com.calmevex.student4.permission;

import android.content.DialogInterface;

import permissions.dispatcher.PermissionRequest;

class RetryThirdCallbackClickListener implements DialogInterface.OnClickListener {

    final PermissionBaseActivity activity;
    final PermissionRequest callback;

    RetryThirdCallbackClickListener(PermissionBaseActivity activity,
                                  PermissionRequest callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Forwards the click to the callback's proceed method and ignores the dialog and the button index.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.proceed();
    }

}
