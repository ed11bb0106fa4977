/*
 * Finishes an avatar change after the server call. Both outcomes dismiss the activity's loading
 * indicator. On success, the portrait URL given at construction is loaded into the avatar view
 * with the male-avatar drawable as placeholder, stored in the cached user info, and a success
 * toast is shown. On failure, only a failure toast is shown.
 */
package com.calmevex.student4.ui.me.activity;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.entity.BaseBean;

class MeAvatarCallback extends ResultObserver<BaseBean> {
    final MeActivity activity;

    MeAvatarCallback(MeActivity activity, final String portraitUrl) {
        this.activity = activity;
        this.portraitUrl = portraitUrl;
    }

    final String portraitUrl;

    @Override
    protected void onRequestFailed(int code, String msg) {
        activity.dismissLoading();
        ToastUtils.showToastById(R.string.me_avatar_failed);
    }

    @Override
    protected void onSuccess(BaseBean baseBean) {
        activity.dismissLoading();
        ImageLoader.loadImageRgb565(activity, activity.avatarView, portraitUrl, R.drawable.me_avatar_male);
        // Writing the URL into the cached user info keeps later reads of the portrait in step with
        // the image just shown.
        AppPrefs.getInstance().getUserInfo().setPortrait(portraitUrl);
        ToastUtils.showToastById(R.string.me_avatar_success);
    }
}
