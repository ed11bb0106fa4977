/*
 * Sends operation logs and analytics events to the server as JSON bodies. The report methods each
 * build a payload with the current user id from AppPrefs and differ only in which class, URL and
 * attach fields they add. All of them post through sendLog and ignore the result, and any error
 * while building a payload is only printed. uploadLocalLogs uploads up to two log files, whose
 * listeners call reportClassOperationWithUrl once each upload succeeds.
 */
package com.calmevex.student4.util;

import com.calmevex.student4.PDApplication;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.upload.UploadItem;
import com.calmevex.student4.upload.UploadManager;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.AppUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 上报日志
 */
public class LogReporter {

    /**
     * attach is the device info string from DeviceInfo; reportOperationWithAttach takes a
     * caller-supplied attach instead.
     */
    public static void reportOperation(int optType, int errCode, String errMessage) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("userId", AppPrefs.getInstance().getUserId());
            payload.put("optType", optType);
            payload.put("errorCode", errCode);
            payload.put("errorMessage", errMessage);
            payload.put("attach", DeviceInfo.getDeviceInfo());
            sendLog(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each upload is started only if its file exists, and the class operation report below is sent
     * right away, regardless of either file. The listeners receive classId and teacherId in that
     * order.
     */
    public static void uploadLocalLogs(int optType, int errCode, String errMessage, int classId, int teacherId) {
        final String logPath = getLocalLogPath();
        File log = new File(logPath);
        if (log.exists()) {
            UploadItem uploadItem = new UploadItem(logPath, 0);
            UploadManager.getInstance().upload(uploadItem, new LocalLogUploadListener(log, classId, teacherId));
        }

        // If getExternalCacheDir returns null, string concatenation puts the text "null" at the
        // start of this path.
        final String clsLogPath = PDApplication.getApplication().getExternalCacheDir()
                + File.separator + "agora-rtc.log";
        log = new File(clsLogPath);
        if (log.exists()) {
            UploadItem uploadItem = new UploadItem(clsLogPath, 0);
            UploadManager.getInstance().upload(uploadItem, new ClassroomSoundLogListener(classId, teacherId));
        }
        reportClassOperation(optType, errCode, errMessage, classId, teacherId);
    }

    public static void reportOperationWithAttach(int optType, int errCode, String errMessage, String attach) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("userId", AppPrefs.getInstance().getUserId());
            payload.put("optType", optType);
            payload.put("errorCode", errCode);
            payload.put("errorMessage", errMessage);
            payload.put("attach", attach);
            sendLog(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * @param classId    上报为classSchId字段
     * @param teacherId  大于0时上报为classId字段
     */
    public static void reportClassOperation(int optType, int errCode, String errMessage, int classId, int teacherId) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("userId", AppPrefs.getInstance().getUserId());
            payload.put("optType", optType);
            payload.put("errorCode", errCode);
            payload.put("errorMessage", errMessage);
            payload.put("classSchId", classId);
            if (teacherId > 0) {
                payload.put("classId", teacherId);
            }
            payload.put("attach", DeviceInfo.getDeviceInfo());
            sendLog(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both ids are left out when they are not above 0; for example, (classId 0, teacherId 7) sends
     * only "classId": 7 plus "logUrl".
     */
    public static void reportClassOperationWithUrl(int optType, int errCode, String errMessage, int classId, int teacherId, String url) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("userId", AppPrefs.getInstance().getUserId());
            payload.put("optType", optType);
            payload.put("errorCode", errCode);
            payload.put("errorMessage", errMessage);
            if (classId > 0) {
                payload.put("classSchId", classId);
            }
            if (teacherId > 0) {
                payload.put("classId", teacherId);
            }
            payload.put("logUrl", url);
            payload.put("attach", DeviceInfo.getDeviceInfo());
            sendLog(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportClassOperationWithUrlAttach(int optType, int errCode, String errMessage, int classId, int teacherId, String attach, String url) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("userId", AppPrefs.getInstance().getUserId());
            payload.put("optType", optType);
            payload.put("errorCode", errCode);
            payload.put("errorMessage", errMessage);
            if (classId > 0) {
                payload.put("classSchId", classId);
            }
            if (teacherId > 0) {
                payload.put("classId", teacherId);
            }
            payload.put("logUrl", url);
            payload.put("attach", attach);
            sendLog(payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The subscriber ignores success and failure alike, so nothing tells the caller whether the
     * log arrived.
     */
    private static void sendLog(JSONObject payload) {
        ApiClient.getInstance().create(ApiService.class)
                .uploadOperationLog(ApiClient.toRequestBody(payload))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new SilentUploadCallback());
    }

    /**
     * Always points to "logger/logs_0.txt" under the app cache directory from AppUtils; the file
     * may or may not exist.
     */
    public static String getLocalLogPath() {
        final String suffix = "logger" + "/logs_0.txt";
        String path = AppUtils.getCacheDirPath(PDApplication.getApplication()) + "/" + suffix;
        return path;
    }

    /**
     * Unlike the operation logs, this payload has no user id and carries the fixed appId instead.
     */
    public static void reportEvent(String eventId, String eventName, String eventContent) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("eventId", eventId);
            payload.put("eventName", eventName);
            payload.put("eventContent", eventContent);
            payload.put("appId", 8);

            ApiClient.getInstance().create(ApiService.class)
                    .uploadEvent(ApiClient.toRequestBody(payload))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new SilentEventCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
