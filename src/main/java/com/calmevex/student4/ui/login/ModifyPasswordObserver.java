/*
 * Handles the password-reset response and closes the loading dialog on both paths. A failure shows
 * a toast, and for code 3015 moves focus back to the first password field. A success shows a
 * toast, logs in with the stored plain password through loginByPassword, and hides the keyboard
 * from the second field.
 */
package com.calmevex.student4.ui.login;

import app.util.AppUtils;
import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.BaseBean;

class ModifyPasswordObserver extends ResultObserver<BaseBean> {
    /**
     * This is the unhashed password from submit; loginByPassword hashes it itself.
     */
    private final String password;
    private final ModifyPasswordActivity activity;

    ModifyPasswordObserver(ModifyPasswordActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    protected void onRequestFailed(int errorCode, String message) {
        activity.loadingDialog.dismiss();
        ToastUtils.showImageToast(ErrorMessages.getErrorMessage(errorCode, message), R.drawable.login_icon_tip);
        // Only 3015 moves focus back to the first field; other codes just show the toast.
        if (errorCode == 3015) {
            activity.secondPassword.clearFocus();
            activity.firstPassword.requestFocus();
        }
    }

    @Override
    protected void onSuccess(BaseBean response) {
        activity.loadingDialog.dismiss();
        ToastUtils.showLongToastById(R.string.password_modify_successful);
        activity.loginByPassword(password);
        AppUtils.hideSoftInputNow(activity, activity.secondPassword);
    }
}
