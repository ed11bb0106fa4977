/*
 * Converts OSS byte progress into a whole percentage for the listener registered under the
 * request's object key.
 */
package com.calmevex.student4.upload;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

class UploadProgressCallback implements OSSProgressCallback<PutObjectRequest> {

  final UploadThread uploadThread;

  UploadProgressCallback(UploadThread uploadThread) {
    this.uploadThread = uploadThread;
  }

  @Override
  public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
    UploadManager.UploadListener listener = uploadThread.manager.listeners.get(request.getObjectKey());
    // Skipping a totalSize of 0 avoids division by zero. The long arithmetic then truncates; for
    // example, 512 of 2048 bytes gives 25.
    if (listener != null && totalSize > 0) {
      int progress = (int) (currentSize * 100 / totalSize);
      listener.onProgress(progress);
    }
  }
}
