/*
 * Click handler that empties the first password field. Any text watcher on that field then sees
 * the change.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class ModifyPasswordClearFirstListener implements View.OnClickListener {
    final ModifyPasswordActivity activity;

    ModifyPasswordClearFirstListener(ModifyPasswordActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.firstPassword.setText("");
    }
}
