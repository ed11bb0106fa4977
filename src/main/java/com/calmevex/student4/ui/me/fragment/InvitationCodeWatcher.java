/*
 * Keeps the clear button and the enter button in step with the invitation code field. On each
 * change, text that is empty after trimming hides the clear button and disables entering, and any
 * other text shows and enables them.
 */
package com.calmevex.student4.ui.me.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/*
 * 邀请码输入监听
 */
class InvitationCodeWatcher implements TextWatcher {
    final TestClassFragment fragment;

    InvitationCodeWatcher(TestClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //当输入框中内容变化时设置清除全部按钮的可见性
        if (TextUtils.isEmpty(fragment.invitationCodeInput.getText().toString().trim())){
            //表示没有键入内容
            fragment.clearAllButton.setVisibility(View.GONE);
            fragment.enterClassroomButton.setEnabled(false);
        }else{
            //键入了内容
            fragment.clearAllButton.setVisibility(View.VISIBLE);
            fragment.enterClassroomButton.setEnabled(true);
        }
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
}
