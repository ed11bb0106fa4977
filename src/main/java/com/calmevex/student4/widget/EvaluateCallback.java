/*
 * Handles the server reply to a class evaluation by showing a toast, telling the dialog's listener
 * the outcome and dismissing the dialog.
 */
package com.calmevex.student4.widget;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.BaseBean;

class EvaluateCallback extends ResultObserver<BaseBean> {

    EvaluateCallback(EvaluateDialog dialog, int grade) {
        this.dialog = dialog;
        this.grade = grade;
    }

    final EvaluateDialog dialog;

    /**
     * Grade captured when the request was sent, so the listener is told the value that was
     * submitted, not whatever is selected later.
     */
    final int grade;

    @Override
    protected void onSuccess(BaseBean baseResult) {
        ToastUtils.showToastById(R.string.class_room_evaluate_success);
        dialog.dismiss();
        if (null != dialog.listener) {
            dialog.listener.onEvaluated(grade);
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        // Code 3027 is reported like a success, through onEvaluated but with a different toast,
        // while any other failure code goes to onCancel.
        if (code == 3027) {
            ToastUtils.showToastById(R.string.main_class_has_evaluate);
            if (null != dialog.listener) {
                dialog.listener.onEvaluated(grade);
            }
        } else {
            ToastUtils.showToastById(R.string.class_room_evaluate_failed);
            if (null != dialog.listener) {
                dialog.listener.onCancel();
            }
        }
        dialog.dismiss();
    }
}
