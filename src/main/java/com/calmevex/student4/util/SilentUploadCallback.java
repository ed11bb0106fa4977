/*
 * Result observer that discards both the success and the failure of every operation log sent
 * through LogReporter.sendLog.
 */
package com.calmevex.student4.util;

import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ResultObserver;

final class SilentUploadCallback extends ResultObserver<BaseBean> {
    @Override
    protected void onRequestFailed(int code, String msg) {

    }

    @Override
    protected void onSuccess(BaseBean data) {

    }
}
