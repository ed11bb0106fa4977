/*
 * Click handler that runs the activity's back handling, then hides the soft keyboard through the
 * phone field.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

import app.util.AppUtils;

class SmsVerifyBackListener implements View.OnClickListener {
    final SmsVerifyActivity activity;

    SmsVerifyBackListener(SmsVerifyActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
        AppUtils.hideSoftInputNow(activity, activity.phoneInput);
    }
}
