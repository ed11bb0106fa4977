/*
 * Handles the line-list request for ChangeDNSActivity. Only a response whose data and
 * data.replacement are both non-null is applied. A null or incomplete response, or a failed
 * request, falls back to loadLineConfig.
 */
package com.calmevex.student4.ui.me.activity;

import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.LineBean;

class ChangeDnsLineCallback extends ResultObserver<LineBean> {
    final ChangeDNSActivity activity;

    ChangeDnsLineCallback(ChangeDNSActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(LineBean data) {
        if (data != null && data.data != null && data.data.replacement != null) {
            activity.applyLineData(data);
        } else {
            activity.loadLineConfig();
        }
    }

    @Override
    protected void onRequestFailed(int code, String message) {
        activity.loadLineConfig();
    }
}
