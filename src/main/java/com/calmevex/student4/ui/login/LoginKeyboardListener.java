/*
 * Keyboard listener that remembers the last reported visibility in keyboardShown; a repeated
 * report of the same state returns early, a change only updates that field, and the height is not
 * used.
 */
package com.calmevex.student4.ui.login;

import com.gyf.immersionbar.OnKeyboardListener;

// 键盘显示状态变化监听
class LoginKeyboardListener implements OnKeyboardListener {

    final LoginActivity activity;
    private boolean keyboardShown;

    LoginKeyboardListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
        this.keyboardShown = false;
    }

    @Override
    public void onKeyboardChange(boolean isVisible, int height) {
        if (this.keyboardShown == isVisible) {
            return;
        }
        this.keyboardShown = isVisible;
    }
}
