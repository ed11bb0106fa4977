/*
 * Receives the version check result and starts the login decision. When version info is present,
 * it stores update info on the activity, then goes to login for a forced update or checks the
 * login state. With no version info, it deletes a downloaded package and an ignore preference
 * first. A failed request also falls through to the login-state check.
 */
package com.calmevex.student4.ui.login;

import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.FileUtil;
import com.calmevex.student4.entity.GetVersionBean;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.network.ResultObserver;
import app.log.Logger;

class VersionCheckCallback extends ResultObserver<GetVersionBean> {
    final SplashActivity activity;

    VersionCheckCallback(SplashActivity ac) {
        this.activity = ac;
    }

    @Override
    protected void onSuccess(GetVersionBean bean) {
        Logger.log("----> request update success");

        if (bean != null && bean.getData() != null && bean.getData().getVersionInfo() != null) {
            Logger.log("----> VersionInfo= " + bean.getData().getVersionInfo().toString());
            // The update info is built from the force flag, build version, url and remark. It
            // travels as an extra to whichever screen opens next.
            activity.updateInfo = new UpdateInfoBean(bean.getData().getVersionInfo().getForceUpdate(),
                    bean.getData().getVersionInfo().getBuildVersion(),
                    bean.getData().getVersionInfo().getUrl(),
                    bean.getData().getVersionInfo().getRemark());
            // Force code 1 skips the token check and goes to login, which clears stored user data.
            // Any other value, for example 0, takes the normal login check.
            if (activity.updateInfo.getForceCode() == 1) {
                Logger.log("----> SplashActivity : will force update");
                activity.navigateToLogin();
            } else {
                Logger.log("----> SplashActivity : won't force update, forceCode==" + activity.updateInfo.getForceCode());
                activity.checkLoginState();
            }
        } else {
            Logger.log("----> VersionInfo is null");
            // With no version info, any downloaded package is deleted and the appVersionIgnore
            // preference removed before the login check.
            FileUtil.deleteDownloadedApk();
            AppPrefs.getInstance().removePref("appVersionIgnore");
            activity.checkLoginState();
        }
    }

    @Override
    protected void onRequestFailed(int errorCode, String errorMessage) {
        Logger.log("----> SplashActivity request update fail");
        // A failed version request does not stop startup; updateInfo keeps whatever value it
        // already had.
        activity.checkLoginState();
    }
}
