/*
 * Shows the red dot on the settings screen when the version response carries version info, and
 * hides it otherwise, including when the bean or its nested data is null.
 */
package com.calmevex.student4.ui.me.fragment;

import android.view.View;

import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.GetVersionBean;

class VersionCheckObserver extends ResultObserver<GetVersionBean> {
    final SystemSettingFragment fragment;

    VersionCheckObserver(SystemSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onSuccess(GetVersionBean data) {
        if (data != null && data.getData() != null && data.getData().getVersionInfo() != null){
            fragment.redDotText.setVisibility(View.VISIBLE);
        }else{
            fragment.redDotText.setVisibility(View.GONE);
        }
    }

    /**
     * A failed request leaves the red dot as it was.
     */
    @Override
    protected void onRequestFailed(int status, String msg) {

    }
}
