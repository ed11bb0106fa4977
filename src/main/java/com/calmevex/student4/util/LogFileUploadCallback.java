package com.calmevex.student4.util;

import com.calmevex.student4.upload.UploadManager;

import java.io.File;

/**
 * Reports a network check log left from an earlier run as optType 11 with error code 0, then
 * deletes the local file; a failed upload keeps it for the next attempt.
 */
final class LogFileUploadCallback implements UploadManager.UploadListener {
    final NetDetectManager manager;
    final File logFile;

    LogFileUploadCallback(NetDetectManager manager, File logFile) {
        this.manager = manager;
        this.logFile = logFile;
    }

    @Override
    public void onSuccess(String url) {
        logFile.delete();
        LogReporter.reportClassOperationWithUrl(11, 0, "网络检测日志", 0, 0, url);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFailure(String message) {

    }
}
