/*
 * Handles the password-change reply. A failure shows an image toast with the mapped error message
 * and, for code 3013, moves focus to the old-password field. A success shows a long confirmation
 * toast, finishes PasswordActivity and hides the keyboard.
 */
package com.calmevex.student4.ui.me.activity;

import app.util.ToastUtils;
import app.util.AppUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.entity.BaseBean;

class ModifyPasswordCallback extends ResultObserver<BaseBean> {
    final PasswordActivity activity;

    ModifyPasswordCallback(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        ToastUtils.showImageToast(ErrorMessages.getErrorMessage(code, msg), R.drawable.login_icon_tip);
        // Only code 3013 moves focus; other codes leave focus where it is.
        if (code == 3013) {
            activity.oldPasswordEdit.requestFocus();
        }
    }

    @Override
    protected void onSuccess(BaseBean baseBean) {
        ToastUtils.showLongToastById(R.string.password_modify_successful);
        activity.finish();
        // finish only schedules the close, so the field still exists when hideSoftInputNow is
        // called.
        AppUtils.hideSoftInputNow(activity, activity.oldPasswordEdit);
    }
}
