/*
 * Result observer that discards both the success and the failure of an event upload started by
 * LogReporter.reportEvent.
 */
package com.calmevex.student4.util;

import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ResultObserver;

final class SilentEventCallback extends ResultObserver<BaseBean> {
    @Override
    protected void onRequestFailed(int code, String msg) {

    }

    @Override
    protected void onSuccess(BaseBean data) {

    }
}
