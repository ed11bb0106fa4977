/*
 * Empties the invitation code field; the field's text watcher then hides the clear button and
 * disables the enter button.
 */
package com.calmevex.student4.ui.me.fragment;

import android.view.View;

/**
 * 点击清除输入框
 */
class ClearInputClickListener implements View.OnClickListener {
    final TestClassFragment fragment;

    ClearInputClickListener(TestClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onClick(View v) {
        //清除text文本
        fragment.invitationCodeInput.setText("");
    }
}
