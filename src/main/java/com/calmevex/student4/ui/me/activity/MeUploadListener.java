/*
 * Follows an avatar file upload. Progress is ignored, a finished upload passes its path to
 * uploadPortrait, and a failure only dismisses the loading indicator.
 */
package com.calmevex.student4.ui.me.activity;

import com.calmevex.student4.upload.UploadManager;

class MeUploadListener implements UploadManager.UploadListener {
    final MeActivity activity;

    MeUploadListener(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgress(int percent) {
    }

    @Override
    public void onSuccess(String filePath) {
        activity.uploadPortrait(filePath);
    }

    @Override
    public void onFailure(String msg) {
        activity.dismissLoading();
    }
}
