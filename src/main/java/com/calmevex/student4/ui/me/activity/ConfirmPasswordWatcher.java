/*
 * Reacts to every text change on the field it watches by running the activity's input filter on
 * newPasswordEdit, then refreshing the new-field delete button and finally the confirm button.
 */
package com.calmevex.student4.ui.me.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 新密码确认 输入监听
 */
class ConfirmPasswordWatcher implements TextWatcher {
    final PasswordActivity activity;
    ConfirmPasswordWatcher(PasswordActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //文本输入后逻辑处理
        activity.filterInput(activity.newPasswordEdit);
        activity.updateNewDeleteVisibility();
        // Called last, after the filter and the delete button update have both run.
        activity.updateSureButton();
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
}
