/*
 * Clears focus from whichever password field holds it when the blank area is tapped, and hides the
 * soft keyboard for that field.
 */
package com.calmevex.student4.ui.me.activity;

import android.view.View;

import app.util.AppUtils;

/**
 * 点击空白区域移除密码输入框焦点listener
 */
class PasswordClearFocusListener implements View.OnClickListener {
    final PasswordActivity activity;
    PasswordClearFocusListener(PasswordActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        //点击空白区域移除焦点
        activity.rlRoot.setFocusableInTouchMode(true);
        if (activity.newPasswordEdit.hasFocus()){
            activity.newPasswordEdit.clearFocus();
            //隐藏键盘
            AppUtils.hideSoftInputNow(activity, activity.newPasswordEdit);
        }
        if (activity.oldPasswordEdit.hasFocus()){
            activity.oldPasswordEdit.clearFocus();
            AppUtils.hideSoftInputNow(activity, activity.oldPasswordEdit);
        }
        activity.rlRoot.setFocusableInTouchMode(false);
    }
}
