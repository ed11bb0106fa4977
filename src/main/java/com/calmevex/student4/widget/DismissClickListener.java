/*
 * Confirm-button handler that closes the dialog and then passes the same click to the dialog's
 * confirmClickListener, if one is set.
 */
package com.calmevex.student4.widget;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    DismissClickListener(MessageInputDialog dialog) {
        this.dialog = dialog;
    }

    final MessageInputDialog dialog;

    @Override
    public void onClick(View v) {
        // Dismissing first means the forwarded callback runs after the field has lost focus and
        // the keyboard is hidden.
        dialog.dismiss();
        View.OnClickListener confirmClickListener = dialog.confirmClickListener;
        if (confirmClickListener != null) {
            confirmClickListener.onClick(v);
        }
    }
}
