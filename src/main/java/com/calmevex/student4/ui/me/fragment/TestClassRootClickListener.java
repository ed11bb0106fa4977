/*
 * Tapping empty space drops focus from the invitation field and hides the keyboard. For the length
 * of the click, the root is made focusable in touch mode so the cleared field can pass focus to
 * it.
 */
package com.calmevex.student4.ui.me.fragment;

import android.view.View;

import app.util.AppUtils;

/*
 * 点击空白区域移除邀请码输入框焦点
 */
class TestClassRootClickListener implements View.OnClickListener {
    final TestClassFragment fragment;

    TestClassRootClickListener(TestClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        //点击空白区域移除焦点
        fragment.rootLayout.setFocusableInTouchMode(true);
        if (fragment.invitationCodeInput.hasFocus()){
            fragment.invitationCodeInput.clearFocus();
            //隐藏键盘
            AppUtils.hideSoftInputNow(fragment.getContext(), fragment.invitationCodeInput);
        }
        // Switched off again so the root does not keep taking focus after this click.
        fragment.rootLayout.setFocusableInTouchMode(false);
    }
}
