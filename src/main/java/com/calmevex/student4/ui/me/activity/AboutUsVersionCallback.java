/*
 * Handles the reply to a version request on the about screen. A successful GetVersionBean goes to
 * the static AboutUsActivity.onVersionResult, and a failure becomes a long toast whose text
 * ErrorMessages builds from the code and message.
 */
package com.calmevex.student4.ui.me.activity;

import app.util.ToastUtils;

import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.entity.GetVersionBean;

class AboutUsVersionCallback extends ResultObserver<GetVersionBean> {
    final AboutUsActivity activity;

    AboutUsVersionCallback(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(GetVersionBean bean) {
        AboutUsActivity.onVersionResult(activity, bean);
    }

    @Override
    protected void onRequestFailed(int code, String message) {
        ToastUtils.showLongToast(ErrorMessages.getErrorMessage(code, message));
    }
}
