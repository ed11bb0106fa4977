/*
 * Reports the outcome of a join-class request. Success goes on to loadClassRoomInfo. Failure
 * closes the loading dialog and picks a toast by error code: codes 3010 and 3017 show the server's
 * own message, and any unlisted code shows a generic class-time message.
 */
package com.calmevex.student4.ui.me.activity;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.BaseBean;

class MeJoinClassCallback extends ResultObserver<BaseBean> {
    final MeActivity activity;

    MeJoinClassCallback(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        // The finishing check avoids dismissing the dialog of an activity that is already closing.
        if (!activity.isFinishing() && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }
        if (code == 3009) {//未开课
            ToastUtils.showToastById(R.string.main_class_room_not_start);
        } else if (code == 3008) {//ID或密码不正确
            // For code 3008 the toast differs by classRoomType: type 1 gets one message, and every
            // other type gets the room-ID message.
            if (activity.classRoomType == 1) {
                ToastUtils.showToastById(R.string.me_input_right_code);
            } else {
                ToastUtils.showToastById(R.string.main_class_room_id_right);
            }
        } else if (code == 3010) {
            ToastUtils.showToast(msg);
        } else if (code == 3017) {
            ToastUtils.showToast(msg);
        } else {//其他未知错误
            ToastUtils.showToastById(R.string.main_class_wrong_class_time);
        }
    }

    @Override
    protected void onSuccess(BaseBean baseBean) {
        activity.loadClassRoomInfo();
    }
}
