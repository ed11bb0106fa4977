/*
 * Click handler that inverts the show-password checkbox. Tapping the attached view behaves the
 * same as tapping the checkbox directly.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class ModifyPasswordToggleListener implements View.OnClickListener {
    final ModifyPasswordActivity activity;

    ModifyPasswordToggleListener(ModifyPasswordActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        if (activity.showPasswordCheckBox.isChecked()) {
            activity.showPasswordCheckBox.setChecked(false);
        } else {
            activity.showPasswordCheckBox.setChecked(true);
        }
    }
}
