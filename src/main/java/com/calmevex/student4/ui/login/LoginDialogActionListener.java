/*
 * Receives the user's choice from UserTypeDialog and requests login again with a type value, 1 for
 * parent or 3 for student, passing along the string given at construction.
 */
package com.calmevex.student4.ui.login;

import com.calmevex.student4.widget.UserTypeDialog;

// 登录弹窗回调
class LoginDialogActionListener implements UserTypeDialog.UserTypeListener {

    final LoginActivity activity;
    final String text;

    LoginDialogActionListener(LoginActivity loginActivity, String str) {
        this.activity = loginActivity;
        this.text = str;
    }

    @Override
    public void onParentSelected() {
        this.activity.requestLoginWithType(1, this.text);
    }

    @Override
    public void onStudentSelected() {
        this.activity.requestLoginWithType(3, this.text);
    }
}
