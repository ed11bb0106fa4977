package com.calmevex.student4.permission;

import android.content.DialogInterface;

import h.a.a_2;

class RetryCallbackClickListener implements DialogInterface.OnClickListener {

    final PermissionBaseActivity activity;
    final a_2 callback;

    RetryCallbackClickListener(PermissionBaseActivity activity,
                                  a_2 callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Forwards the click to the callback's a method and ignores the dialog and the button index.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        callback.a();
    }
}
