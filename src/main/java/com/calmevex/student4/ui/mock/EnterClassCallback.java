/*
 * Handles the reply to the enter-class check that TempCourseActivity.joinClass posts. Both
 * outcomes first dismiss the loading dialog that joinClass showed. Success goes on to
 * fetchClassRoomInfo, which picks the classroom type. Failure only tells the user and opens
 * nothing.
 */
package com.calmevex.student4.ui.mock;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.entity.MockClassRoomBean;
import com.calmevex.student4.widget.ConfirmDialog;

class EnterClassCallback extends ResultObserver<BaseBean> {

    final TempCourseActivity activity;

    final MockClassRoomBean.Data classData;

    EnterClassCallback(TempCourseActivity activity, MockClassRoomBean.Data classData) {
        this.activity = activity;
        this.classData = classData;
    }

    @Override
    protected void onRequestFailed(int code, String errorMsg) {
        activity.loadingDialog.dismiss();
        // These six codes share one message, which is formatted with the code itself. 3028 gets a
        // modal dialog instead, and any other code shows the server's errorMsg as a toast.
        if (code == 3002
                || code == 3008
                || code == 3009
                || code == 3010
                || code == 3017
                || code == 3018) {
            ToastUtils.showToast(activity.getString(R.string.main_class_course_adjust, code));
        } else if (code == 3028){
            // The single-button dialog can't be closed with back or an outside touch, so the user
            // has to tap confirm.
            ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setMessage(R.string.class_room_error_user_has_in);
            confirmDialog.setOnlyOneButton();
            confirmDialog.setConfirmButton(R.string.common_sure, null);
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
        } else {
            ToastUtils.showToast(errorMsg);
        }
    }

    @Override
    protected void onSuccess(BaseBean result) {
        activity.loadingDialog.dismiss();
        activity.fetchClassRoomInfo(classData);
    }
}
