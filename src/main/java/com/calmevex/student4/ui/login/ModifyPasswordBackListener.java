/*
 * Click handler for the back control on the password change screen; it runs the activity's
 * standard back handling.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class ModifyPasswordBackListener implements View.OnClickListener {
    final ModifyPasswordActivity activity;

    ModifyPasswordBackListener(ModifyPasswordActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
