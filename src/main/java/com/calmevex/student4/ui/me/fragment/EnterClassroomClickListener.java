/*
 * Turns the trimmed invitation code into an int and passes it to MeActivity.setClassInfo along
 * with 0 and true; empty input shows a prompt toast instead.
 */
package com.calmevex.student4.ui.me.fragment;

import android.text.TextUtils;
import android.view.View;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.ui.me.activity.MeActivity;

/**
 * 进入体验班
 */
class EnterClassroomClickListener implements View.OnClickListener {
    final TestClassFragment fragment;

    EnterClassroomClickListener(TestClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            //用户点击进入体验班
            if (!TextUtils.isEmpty(fragment.invitationCodeInput.getText().toString().trim())){
                // Non-numeric input, or a number outside int range such as 99999999999, throws
                // here and ends in the wrong-code toast.
                int classCode = Integer.parseInt(fragment.invitationCodeInput.getText().toString().trim());

                // The call is skipped while the fragment has no context. The cast assumes the host
                // is MeActivity; any other host also lands in the catch.
                if (fragment.getContext() != null){
                    ((MeActivity)fragment.getContext()).setClassInfo(classCode, 0, true);
                }
            }else{
                ToastUtils.showToastById(R.string.me_input_code);
            }
        } catch (Exception e){
            ToastUtils.showToastById(R.string.me_input_right_code);
        }
    }
}
