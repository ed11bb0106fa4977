/*
 * Upload callback that, once a classroom sound log file is uploaded, files an operation log entry
 * carrying the file's URL and the two class ids it was built with.
 */
package com.calmevex.student4.util;

import com.calmevex.student4.upload.UploadManager;

/**
 * The constructor stores its arguments in declaration order. LogReporter.uploadLocalLogs passes
 * its classId and teacherId into classSchId and classId here.
 */
final class ClassroomSoundLogListener implements UploadManager.UploadListener {
    final int classSchId;
    final int classId;

    ClassroomSoundLogListener(int classSchId, int classId) {
        this.classSchId = classSchId;
        this.classId = classId;
    }

    @Override
    public void onSuccess(String url) {
        // These two ids are only added to the report when they are above 0, as
        // reportClassOperationWithUrl decides. Progress and failure are ignored, so a failed
        // upload sends no report.
        LogReporter.reportClassOperationWithUrl(11, 0, "教室声网日志", classSchId, classId, url);
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onFailure(String message) {

    }
}
