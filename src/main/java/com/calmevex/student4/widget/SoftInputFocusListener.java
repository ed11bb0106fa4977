/*
 * Asks for the soft keyboard to stay visible whenever the dialog's input field gains focus. Losing
 * focus changes nothing, and nothing happens while the dialog has no window.
 */
package com.calmevex.student4.widget;

import android.view.View;
import android.view.WindowManager;

class SoftInputFocusListener implements View.OnFocusChangeListener {

    SoftInputFocusListener(MessageInputDialog dialog) {
        this.dialog = dialog;
    }

    final MessageInputDialog dialog;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
