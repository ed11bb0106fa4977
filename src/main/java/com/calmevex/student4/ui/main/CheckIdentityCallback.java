/*
 * Handles an identity-check response for MainActivity; the loading dialog is dismissed on both
 * outcomes, and on success the returned value picks the classroom type before enterClassRoom runs.
 */
package com.calmevex.student4.ui.main;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.CheckIdentityBean;
import com.calmevex.student4.network.ResultObserver;

class CheckIdentityCallback extends ResultObserver<CheckIdentityBean> {
    final MainActivity activity;

    CheckIdentityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(CheckIdentityBean data) {
        activity.loadingDialog.dismiss();
        // Data 0 selects classRoomType 2 and any other value selects 3; the field is assigned
        // before enterClassRoom is called.
        if (data.getData() == 0) {
            activity.classRoomType = 2;
            activity.enterClassRoom();
        } else {
            activity.classRoomType = 3;
            activity.enterClassRoom();
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        activity.loadingDialog.dismiss();
        if (code == 3008) {
            ToastUtils.showToastById(R.string.main_class_room_id_right);
        } else {
            ToastUtils.showToast(msg);
        }
    }
}
