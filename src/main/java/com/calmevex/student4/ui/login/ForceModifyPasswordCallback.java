/*
 * Handles the result of the forced password change request. Both outcomes dismiss the activity's
 * loading dialog first. Failure shows a mapped error toast. Success shows a confirmation toast,
 * opens the main screen with any update info and finishes this screen.
 */
package com.calmevex.student4.ui.login;

import android.content.Intent;

import app.util.AppUtils;
import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ErrorMessages;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.ui.main.MainActivity;

class ForceModifyPasswordCallback extends ResultObserver<BaseBean> {
    final ForceModifyPasswordActivity activity;

    ForceModifyPasswordCallback(ForceModifyPasswordActivity ac) {
        this.activity = ac;
    }

    @Override
    protected void onRequestFailed(int errorCode, String errorMessage) {
        activity.loadingDialog.dismiss();
        ToastUtils.showImageToast(ErrorMessages.getErrorMessage(errorCode, errorMessage), R.drawable.login_icon_tip);

        // Only error code 3015 moves focus back to the first password field. Every other code
        // leaves focus where it was.
        if (errorCode == 3015) {
            activity.secondPassword.clearFocus();
            activity.firstPassword.requestFocus();
        }
    }

    @Override
    protected void onSuccess(BaseBean bean) {
        activity.loadingDialog.dismiss();
        ToastUtils.showLongToastById(R.string.password_modify_successful);

        Intent intent = new Intent(activity, MainActivity.class);
        // The update info extra is added only when the activity holds update info, so the main
        // screen receives it only then.
        if (activity.updateInfo != null) {
            intent.putExtra("updateInfoBean", activity.updateInfo);
        }
        activity.startActivity(intent);
        // Finishing removes this screen from the back stack. The keyboard opened for the second
        // field is then hidden.
        activity.finish();
        AppUtils.hideSoftInputNow(activity, activity.secondPassword);
    }
}
