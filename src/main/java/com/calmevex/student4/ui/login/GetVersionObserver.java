/*
 * Decides, from the version-check response on the login screen, whether login goes ahead. When the
 * response carries version info, the observer builds an UpdateInfoBean on the LoginActivity. With
 * a force code of 1 it shows a forced-update prompt through a lazily created UpdatePresenter;
 * otherwise it calls doLogin. With no version info it deletes any downloaded APK, clears the
 * "appVersionIgnore" preference and logs in. Failures close the loading indicator and choose a
 * timeout dialog, a connection-error dialog or a toast by error code. The results are written to
 * the activity's own fields, so they outlive this observer.
 */
package com.calmevex.student4.ui.login;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.config.ExternalFiles;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.FileUtil;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.entity.GetVersionBean;
import com.calmevex.student4.entity.UpdateInfoBean;
import com.calmevex.student4.update.UpdatePresenter;

class GetVersionObserver extends ResultObserver<GetVersionBean> {

    final LoginActivity loginActivity;

    GetVersionObserver(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    protected void onSuccess(GetVersionBean response) {
        // Every level of the chain is checked, and a missing level at any depth is handled like a
        // response with no update at all, which leads to the else branch.
        if (response != null && response.getData() != null && response.getData().getVersionInfo() != null) {
            loginActivity.updateInfo = new UpdateInfoBean(
                    response.getData().getVersionInfo().getForceUpdate(),
                    response.getData().getVersionInfo().getBuildVersion(),
                    response.getData().getVersionInfo().getUrl(),
                    response.getData().getVersionInfo().getRemark());
            // Only a force code of exactly 1 blocks login. Any other value, for example 0 or 2,
            // goes straight to doLogin.
            if (loginActivity.updateInfo.getForceCode() == 1) {
                // The presenter is created once with the activity as its listener, and later
                // responses reuse it.
                if (loginActivity.updateChecker == null) {
                    loginActivity.updateChecker = new UpdatePresenter(loginActivity);
                    loginActivity.updateChecker.setListener(loginActivity);
                }
                loginActivity.updateChecker.showForceUpdate(loginActivity.updateInfo, ExternalFiles.externalFilesDir);
                // On the forced path nothing continues to login, so the loading indicator is
                // closed here; the doLogin branches leave it showing.
                loginActivity.dismissLoading();
            } else {
                loginActivity.doLogin();
            }
        } else {
            // With no version info, a leftover downloaded APK and the ignore flag are cleared
            // before logging in.
            FileUtil.deleteDownloadedApk();
            AppPrefs.getInstance().removePref("appVersionIgnore");
            loginActivity.doLogin();
        }
    }

    @Override
    protected void onRequestFailed(int errorCode, String message) {
        // The indicator is closed first, whichever dialog or toast follows.
        loginActivity.dismissLoading();
        // 10003 shows the timeout dialog with argument 1. 101 and 500 share the connection-error
        // dialog. Every other code becomes a toast built from the code and the server message.
        if (errorCode == 10003) {
            loginActivity.showTimeoutDialog(1);
        } else if (errorCode == 101 || errorCode == 500) {
            loginActivity.showConnectError(errorCode, 1);
        } else {
            ToastUtils.showImageToast(ErrorMessages.getErrorMessage(errorCode, message),
                    R.drawable.login_icon_tip);
        }
    }
}
