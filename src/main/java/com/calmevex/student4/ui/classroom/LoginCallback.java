/*
 * Login request observer that stores the returned user data on the activity and, when built with
 * autoRefresh, follows up with a dialog.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.entity.LoginBean;
import com.calmevex.student4.network.ResultObserver;

class LoginCallback extends ResultObserver<LoginBean> {
    final ClassRoomActivity activity;
    final boolean autoRefresh;

    LoginCallback(ClassRoomActivity activity, boolean autoRefresh) {
        this.activity = activity;
        this.autoRefresh = autoRefresh;
    }

    @Override
    protected void onSuccess(LoginBean bean) {
        activity.userInfo = bean.getData();
        // With autoRefresh, success opens the evaluation dialog and failure opens the quit dialog.
        // Without it, only the user data is stored, and a failure leaves no trace.
        if (autoRefresh) {
            activity.showEvaluateDialog();
        }
    }

    @Override
    protected void onRequestFailed(int code, String message) {
        if (autoRefresh) {
            activity.showQuitDialog();
        }
    }
}
