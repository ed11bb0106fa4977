/*
 * Receives the OSS SDK's final result for one put request and forwards it to the listener
 * registered under that request's object key. On success the listener gets a URL made from
 * ALIYUN_URL plus the key; on failure it gets a fixed message.
 */
package com.calmevex.student4.upload;

import app.log.Logger;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calmevex.student4.config.ServerEndpoint;

class UploadCompletedCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

  final UploadThread uploadThread;

  UploadCompletedCallback(UploadThread uploadThread) {
    this.uploadThread = uploadThread;
  }

  @Override
  public void onSuccess(PutObjectRequest request, PutObjectResult result) {
    // The key is appended directly to the base with no separator added; for example, a key
    // "log/7_1_android.txt" simply follows the ALIYUN_URL text, so any slash has to be part of
    // that base.
    String url = ServerEndpoint.ALIYUN_URL.getUrl() + request.getObjectKey();
    Logger.info("--------> UploadManager onSuccess " + url);
    // Because of the lookup by key, a listener already removed by cancel or cancelAll receives no
    // callback. The map entry is not removed here.
    UploadManager.UploadListener listener = uploadThread.manager.listeners.get(request.getObjectKey());
    if (listener != null) {
      listener.onSuccess(url);
    }
  }

  @Override
  public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
    // Only the client-side exception is printed. The service exception is not logged or passed on,
    // and the listener always receives the same text.
    if (clientException != null) {
      clientException.printStackTrace();
    }
    UploadManager.UploadListener listener = uploadThread.manager.listeners.get(request.getObjectKey());
    if (listener != null) {
      listener.onFailure("OSSClient Failed");
    }
  }
}
