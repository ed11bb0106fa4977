/*
 * Upload listener tied to one position. On success, the uploaded path and that position go to
 * activity.sendUploadResult; the failure and progress callbacks do nothing.
 */
package com.calmevex.student4.ui.homework;

import com.calmevex.student4.upload.UploadManager;

/**
 * ScoreResultListener - 上传结果回调
 */
class ScoreResultListener implements UploadManager.UploadListener {
    final ReviewDetailActivity activity;
    /**
     * The position is fixed at creation, so the result is reported for the item that the upload
     * was started with.
     */
    final int position;

    ScoreResultListener(ReviewDetailActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onSuccess(String path) {
        activity.sendUploadResult(position, path);
    }

    @Override
    public void onFailure(String error) {
    }

    @Override
    public void onProgress(int progress) {
    }
}
