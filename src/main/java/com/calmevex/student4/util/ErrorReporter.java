/*
 * Builds error reports as JSON and posts them through ApiService.uploadErrorLog. reportError fills
 * in the user id, phone, timestamp and device info from other utilities and hands the object to
 * sendErrorReport, whose result is only logged by ErrorLogUploadCallback. reportErrorByCode turns
 * a server return code into one fixed error type, code and description before calling reportError.
 */
package com.calmevex.student4.util;

import com.calmevex.student4.network.ApiService;

import app.log.Logger;
import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;

import org.json.JSONObject;

public class ErrorReporter {
    /**
     * 错误日志上传
     * @param errorType 错误类型
     * @param errorCode 错误code
     * @param errorDescription 错误描述
     */
    public static void reportError(int errorType, int errorCode, String errorDescription) {
        // Any exception while building the object or starting the request is caught and printed,
        // and in that case no report is sent.
        try {
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("errorType", errorType); //错误类型
            mJsonObject.put("errorCode", errorCode); //错误码
            mJsonObject.put("errorDescription", errorDescription); //错误描述
            // AppPrefs.getUserId reads the stored user bean, or a fresh empty one when no user is
            // saved.
            mJsonObject.put("userId", AppPrefs.getInstance().getUserId());
            mJsonObject.put("appId", 8);
            mJsonObject.put("errorTimestamp", System.currentTimeMillis());
            mJsonObject.put("clientVersion", "1.7.5");
            // getPhone returns an empty string rather than null when no phone is stored, so this
            // field is normally present.
            if (AppPrefs.getInstance().getPhone() != null) {
                mJsonObject.put("phone", AppPrefs.getInstance().getPhone());
            }
            /*附加设备信息*/
            mJsonObject.put("attach", DeviceInfo.getDeviceInfo());
            sendErrorReport(mJsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendErrorReport(JSONObject mJsonObject) {
        Logger.log("错误日志上传 " + mJsonObject.toString());
        // Builds the API service on each call and subscribes with ErrorLogUploadCallback, which
        // only logs success or failure; there is no retry.
        ApiClient.getInstance().create(ApiService.class)
                .uploadErrorLog(ApiClient.toRequestBody(mJsonObject))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ErrorLogUploadCallback(mJsonObject));
    }

    /**
     * 根据错误码的不同，按照一定的映射规则上报
     */
    public static void reportErrorByCode(int returnCode) {
        // Only the seven listed codes produce a report, all with error type 5; for example, 104
        // reports code 50003 "房间不存在". Any other code does nothing.
        switch (returnCode) {
            case 101:
                ErrorReporter.reportError(5, 50001, "json解析失败"); //json解析失败
                break;
            case 103:
                ErrorReporter.reportError(5, 50002, "缺少参数"); //缺少参数
                break;
            case 104:
                ErrorReporter.reportError(5, 50003, "房间不存在"); //房间不存在
                break;
            case 105:
                ErrorReporter.reportError(5, 50004, "班级不存在"); //班级不存在
                break;
            case 108:
                ErrorReporter.reportError(5, 50005, "学生课次不对"); //学生课次不对
                break;
            case 121:
                ErrorReporter.reportError(5, 50006, "登陆超时"); //登陆超时
                break;
            case 122:
                ErrorReporter.reportError(5, 50007, "课程状态不对"); //课程状态不对
                break;
        }
    }
}
