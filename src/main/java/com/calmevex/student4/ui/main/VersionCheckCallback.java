/*
 * Shows the update icon on both the student and audit fragments when the version response carries
 * version info and hides it otherwise; a failed request also hides it.
 */
package com.calmevex.student4.ui.main;

import com.calmevex.student4.entity.GetVersionBean;
import com.calmevex.student4.network.ResultObserver;

class VersionCheckCallback extends ResultObserver<GetVersionBean> {
    final MainActivity activity;

    VersionCheckCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(GetVersionBean data) {
        // A null at any level of data, getData or getVersionInfo counts as no update; each
        // fragment is checked separately because either may not exist yet.
        if (data == null || data.getData() == null || data.getData().getVersionInfo() == null) {
            if (activity.studentFragment != null) {
                activity.studentFragment.hideUpdateIcon();
            }
            if (activity.auditFragment != null) {
                activity.auditFragment.hideUpdateIcon();
            }
        } else {
            if (activity.studentFragment != null) {
                activity.studentFragment.showUpdateIcon();
            }
            if (activity.auditFragment != null) {
                activity.auditFragment.showUpdateIcon();
            }
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        if (activity.studentFragment != null) {
            activity.studentFragment.hideUpdateIcon();
        }
        if (activity.auditFragment != null) {
            activity.auditFragment.hideUpdateIcon();
        }
    }
}
