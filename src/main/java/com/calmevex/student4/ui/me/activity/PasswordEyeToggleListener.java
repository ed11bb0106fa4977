package com.calmevex.student4.ui.me.activity;

import android.view.View;

/**
 * 眼睛按钮点击事件
 */
class PasswordEyeToggleListener implements View.OnClickListener {
    /**
     * Clicks on any view using this listener flip the activity's show-password checkbox, acting as
     * a second toggle for it.
     */
    final PasswordActivity activity;
    PasswordEyeToggleListener(PasswordActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.showPasswordCheckBox.isChecked()){
            activity.showPasswordCheckBox.setChecked(false);
        }else{
            activity.showPasswordCheckBox.setChecked(true);
        }
    }
}
