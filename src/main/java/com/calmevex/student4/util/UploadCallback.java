package com.calmevex.student4.util;

import com.calmevex.student4.upload.UploadManager;

import java.io.File;

/**
 * Reports the uploaded network check log as optType 11 with error code 0, with the one-line
 * summary as attach, then deletes the local file. classSchId and classId are the values passed to
 * startDetect.
 */
final class UploadCallback implements UploadManager.UploadListener {
    final NetDetectManager manager;
    final File logFile;
    final int classSchId;
    final int classId;
    final StringBuffer realtimeLog;

    UploadCallback(NetDetectManager manager, File logFile, int classSchId, int classId, StringBuffer realtimeLog) {
        this.manager = manager;
        this.logFile = logFile;
        this.classSchId = classSchId;
        this.classId = classId;
        this.realtimeLog = realtimeLog;
    }

    @Override
    public void onSuccess(String url) {
        logFile.delete();
        LogReporter.reportClassOperationWithUrlAttach(11, 0, "网络检测日志", classSchId, classId,
                realtimeLog.toString(), url);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFailure(String message) {

    }
}
