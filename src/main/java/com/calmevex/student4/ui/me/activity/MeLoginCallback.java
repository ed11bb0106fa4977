/*
 * Refreshes the signed-in user's details. A successful response is merged into the cached
 * UserInfoBean, saved back and shown on MeActivity. A failed request changes nothing.
 */
package com.calmevex.student4.ui.me.activity;

import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.entity.UserInfoBean;

class MeLoginCallback extends ResultObserver<LoginBean> {
    final MeActivity activity;

    MeLoginCallback(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(LoginBean loginBean) {
        final UserInfoBean userInfo = AppPrefs.getInstance().getUserInfo();
        userInfo.update(loginBean);
        // The merged object is written back through setUserInfo, so the stored copy matches what
        // the screen shows.
        AppPrefs.getInstance().setUserInfo(userInfo);

        activity.showUserInfo(loginBean.getData());
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
    }
}
