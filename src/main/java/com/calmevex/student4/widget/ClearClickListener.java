/*
 * Empties the dialog's input field when the clear button is tapped, and setting the text makes
 * ClearVisibilityWatcher hide that button.
 */
package com.calmevex.student4.widget;

import android.view.View;

class ClearClickListener implements View.OnClickListener {

    ClearClickListener(MessageInputDialog dialog) {
        this.dialog = dialog;
    }

    final MessageInputDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.inputEdit.setText("");
    }

}
