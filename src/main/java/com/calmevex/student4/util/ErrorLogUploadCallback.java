/*
 * Result observer for the error-log upload in ErrorReporter, which writes the outcome to the app
 * logger and keeps the sent JSON for the success message.
 */
package com.calmevex.student4.util;

import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ResultObserver;

import app.log.Logger;

import org.json.JSONObject;

final class ErrorLogUploadCallback extends ResultObserver<BaseBean> {

    final JSONObject logJson;

    ErrorLogUploadCallback(JSONObject logJson) {
        this.logJson = logJson;
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        Logger.log("----> 错误日志上传 onFailed " + msg);
    }

    @Override
    protected void onSuccess(BaseBean data) {
        // Logs the whole payload that was sent, not the server's reply.
        Logger.log("----> 错误日志上传 onSuccess " + logJson);
    }
}
