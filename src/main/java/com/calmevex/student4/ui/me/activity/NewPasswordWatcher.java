/*
 * Reacts to every text change on the field it watches by running the activity's input filter on
 * oldPasswordEdit, then refreshing the old-field delete button and finally the confirm button.
 */
package com.calmevex.student4.ui.me.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 新密码输入监听
 */
class NewPasswordWatcher implements TextWatcher {
    final PasswordActivity activity;
    NewPasswordWatcher(PasswordActivity activity){
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //文本输入后逻辑处理
        activity.filterInput(activity.oldPasswordEdit);
        activity.updateOldDeleteVisibility();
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
