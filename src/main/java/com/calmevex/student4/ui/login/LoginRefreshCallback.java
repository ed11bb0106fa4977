/*
 * Receives the splash screen's token refresh result and picks the next screen. Every path goes
 * through the activity's delayed navigation methods. Each path except the one sending the user
 * back to re-login despite a refreshed token also sends an operation report.
 */
package com.calmevex.student4.ui.login;

import android.text.TextUtils;

import app.log.Logger;

import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LogReporter;
import com.calmevex.student4.entity.LoginBean;

class LoginRefreshCallback extends ResultObserver<LoginBean> {
    final SplashActivity activity;

    LoginRefreshCallback(SplashActivity ac) {
        this.activity = ac;
    }

    @Override
    protected void onSuccess(LoginBean bean) {
        // A response counts as valid only when it has data with a positive user id and a non-empty
        // access token. Anything else goes to login and is reported with the fixed code 20001.
        if (bean != null && bean.getData() != null && bean.getData().getId() > 0 && !TextUtils.isEmpty(bean.getData().getAccessToken())) {
            Logger.log("----> refreshToken success");
            AppPrefs.getInstance().setUserInfo(bean.getData());
            int loginType = AppPrefs.getInstance().getIntPref("login_type");
            Logger.log("----> getIsUpdatePwd " + bean.getData().getIsUpdatePwd());
            Logger.log("----> loginType " + loginType);
            // Example: isUpdatePwd 0 with stored login_type 11 goes to login although the refresh
            // succeeded. The login task then clears the user data just saved when it runs.
            if (bean.getData().getIsUpdatePwd() == 0 && loginType == 11) {
                activity.navigateToLogin();
            } else {
                activity.navigateToMain();
                LogReporter.reportOperation(1, 0, "[刷新Token]登录成功");
            }
        } else {
            activity.navigateToLogin();
            LogReporter.reportOperation(1, 0, "[刷新Token]登录失败 20001");
        }
    }

    @Override
    protected void onRequestFailed(int errorCode, String errorMessage) {
        Logger.log("----> refreshToken failed");
        activity.navigateToLogin();
        // The report string carries the failing error code, unlike the invalid-data path above,
        // which always reports 20001.
        LogReporter.reportOperation(1, 0, "[刷新Token]登录失败 " + errorCode);
    }
}
