/*
 * Completes the password login that ModifyPasswordActivity starts after a password reset. On
 * success it stores the phone, the returned user data and a login_type of 10 in AppPrefs. It then
 * opens MainActivity, passing along any update info, closes the reset screen and reports the
 * operation. On failure it only logs and shows a toast.
 */
package com.calmevex.student4.ui.login;

import android.content.Intent;

import app.log.Logger;
import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.ui.main.MainActivity;

class LoginObserver extends ResultObserver<LoginBean> {
    private final ModifyPasswordActivity activity;

    LoginObserver(ModifyPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(LoginBean response) {
        // These values are saved before MainActivity is started, so they are already in place when
        // it opens.
        AppPrefs.getInstance().setPhone(activity.phoneNumber);
        AppPrefs.getInstance().setUserInfo(response.getData());
        AppPrefs.getInstance().putIntPref("login_type", 10);
        Logger.d("request login IsUpdatePwd:" + response.getData().getIsUpdatePwd());
        Intent intent = new Intent(activity, MainActivity.class);
        // The update info is forwarded only when the reset screen received one, and it uses the
        // same "updateInfoBean" key it was read with.
        if (activity.updateInfo != null) {
            intent.putExtra("updateInfoBean", activity.updateInfo);
        }
        activity.startActivity(intent);
        // The reset screen finishes right after the new one starts, so Back does not return to the
        // password form.
        activity.finish();
        LogReporter.reportOperation(1, 0,
                "[\u5bc6\u7801]\u767b\u5f55\u6210\u529f");
    }

    @Override
    protected void onRequestFailed(int errorCode, String message) {
        Logger.d("request login failed:" + errorCode + " " + message);
        ToastUtils.showImageToast(ErrorMessages.getErrorMessage(errorCode, message), R.drawable.login_icon_tip);
    }
}
