/*
 * Handles the result of an identity check made for the course activity. On success it records a
 * classroom mode on the activity and opens the classroom. On failure it shows a toast. Both paths
 * first dismiss the activity's loading dialog, so the request is expected to have shown it.
 */
package com.calmevex.student4.ui.course;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.CheckIdentityBean;

class CheckIdentityCallback extends ResultObserver<CheckIdentityBean> {
    final CoursePathActivity activity;
    CheckIdentityCallback(CoursePathActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    protected void onSuccess(CheckIdentityBean bean) {
        activity.loadingDialog.dismiss();
        // A data value of 0 selects type 2, and any other value selects type 3; openClassRoom runs
        // afterwards in both cases, so it reads the type set just before.
        if (bean.getData() == 0) {
            activity.type = 2;
            activity.openClassRoom();
        } else {
            activity.type = 3;
            activity.openClassRoom();
        }
    }
    @Override
    protected void onRequestFailed(int code, String errorMsg) {
        activity.loadingDialog.dismiss();
        // Code 3008 gets a fixed string resource; every other code shows the server's own message.
        if (code == 3008) {
            ToastUtils.showToastById(R.string.main_class_room_id_right);
        } else {
            ToastUtils.showToast(errorMsg);
        }
    }
}
