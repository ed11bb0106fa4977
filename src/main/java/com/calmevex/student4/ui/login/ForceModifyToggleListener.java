/*
 * Click handler that flips the checked state of the activity's checkbox. Tapping the view it is
 * attached to therefore acts like tapping the box itself.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class ForceModifyToggleListener implements View.OnClickListener {
    final ForceModifyPasswordActivity activity;

    ForceModifyToggleListener(ForceModifyPasswordActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        if (activity.checkBox.isChecked()) {
            activity.checkBox.setChecked(false);
        } else {
            activity.checkBox.setChecked(true);
        }
    }
}
