/*
 * Click handler that empties the second password field. Any text watcher on that field is notified
 * of the change.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class ModifyPasswordClearSecondListener implements View.OnClickListener {
    final ModifyPasswordActivity activity;

    ModifyPasswordClearSecondListener(ModifyPasswordActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.secondPassword.setText("");
    }
}
