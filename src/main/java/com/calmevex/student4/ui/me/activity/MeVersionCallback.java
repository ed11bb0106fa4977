/*
 * Shows the red-dot marker on MeActivity only when the version response carries version info. A
 * null response, data or version info hides it, and a failed request leaves it as it was.
 */
package com.calmevex.student4.ui.me.activity;

import android.view.View;

import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.GetVersionBean;

class MeVersionCallback extends ResultObserver<GetVersionBean> {
    final MeActivity activity;

    MeVersionCallback(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(GetVersionBean bean) {
        if (bean == null || bean.getData() == null || bean.getData().getVersionInfo() == null) {
            activity.redDotText.setVisibility(View.GONE);
        } else {
            activity.redDotText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
    }
}
