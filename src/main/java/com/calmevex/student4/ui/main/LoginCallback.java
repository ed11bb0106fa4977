/*
 * Merges a login response into the user info cached in AppPrefs, saves it back, and refreshes the
 * student fragment's user display when that fragment exists; failures are only logged.
 */
package com.calmevex.student4.ui.main;

import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.entity.UserInfoBean;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.AppPrefs;

import app.log.Logger;

class LoginCallback extends ResultObserver<LoginBean> {
    final MainActivity activity;

    LoginCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        Logger.error(" error " + code + msg, new Object[0]);
    }

    @Override
    protected void onSuccess(LoginBean data) {
        UserInfoBean userInfo = AppPrefs.getInstance().getUserInfo();
        userInfo.update(data);
        AppPrefs.getInstance().setUserInfo(userInfo);
        // studentFragment may not exist yet; then only the stored info is refreshed.
        if (activity.studentFragment != null) {
            activity.studentFragment.bindUserInfo(data.getData());
        }
    }
}
