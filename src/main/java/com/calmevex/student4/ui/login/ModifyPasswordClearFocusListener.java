/*
 * Click handler that takes focus away from whichever password field holds it on the password
 * change screen and hides the soft keyboard for that field. The two fields are checked separately.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

import app.util.AppUtils;

class ModifyPasswordClearFocusListener implements View.OnClickListener {
    final ModifyPasswordActivity activity;

    ModifyPasswordClearFocusListener(ModifyPasswordActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        // The root can take focus in touch mode only during this click, giving the cleared field's
        // focus somewhere to go. It is reset at the end.
        activity.rootContainer.setFocusableInTouchMode(true);
        if (activity.firstPassword.hasFocus()) {
            activity.firstPassword.clearFocus();
            AppUtils.hideSoftInputNow(activity, activity.firstPassword);
        }
        if (activity.secondPassword.hasFocus()) {
            activity.secondPassword.clearFocus();
            AppUtils.hideSoftInputNow(activity, activity.secondPassword);
        }
        activity.rootContainer.setFocusableInTouchMode(false);
    }
}
