/*
 * Upload callback for the local classroom log file. On a successful upload it deletes the file and
 * then sends an operation log entry carrying the uploaded URL and the class ids.
 */
package com.calmevex.student4.util;

import com.calmevex.student4.upload.UploadManager;

import java.io.File;

final class LocalLogUploadListener implements UploadManager.UploadListener {
    final File logFile;
    final int classSchId;
    final int classId;

    LocalLogUploadListener(File logFile, int classSchId, int classId) {
        this.logFile = logFile;
        this.classSchId = classSchId;
        this.classId = classId;
    }

    @Override
    public void onSuccess(String url) {
        // The file is deleted before reporting, so the same content is not uploaded again by a
        // later uploadLocalLogs. The boolean result of delete is ignored.
        logFile.delete();
        // Progress and failure callbacks are empty, so after a failed upload the file stays in
        // place for a later attempt.
        LogReporter.reportClassOperationWithUrl(11, 0, "本地教室日志", classSchId, classId, url);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFailure(String message) {

    }
}
