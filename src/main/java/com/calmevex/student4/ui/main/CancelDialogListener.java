/*
 * Dialog button handler whose only action is cancelling the dialog it is attached to, whichever
 * button was pressed.
 */
package com.calmevex.student4.ui.main;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    CancelDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
