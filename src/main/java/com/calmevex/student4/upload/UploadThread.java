/*
 * Runs one upload off the caller's thread. It builds an OSS client with the manager's signing
 * provider, stores it in manager.ossClient, starts an asynchronous put of the item's file to the
 * configured bucket under its object key, and records the returned task in manager.tasks so cancel
 * can reach it. The thread ends once the task is started; progress and completion arrive later
 * through the two callback objects, which read the listener map by the same key.
 */
package com.calmevex.student4.upload;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.calmevex.student4.PDApplication;
import com.calmevex.student4.config.ServerEndpoint;

class UploadThread extends Thread {

  final UploadManager manager;

  final UploadItem item;

  UploadThread(UploadManager manager, UploadItem item) {
    this.manager = manager;
    this.item = item;
  }

  @Override
  public void run() {
    //OSS
    ClientConfiguration conf = new ClientConfiguration();
    conf.setConnectionTimeout(15 * 1000); // connection timeout 15s
    conf.setSocketTimeout(15 * 1000); // socket timeout 15s
    conf.setMaxConcurrentRequest(5); // concurrent request number 5
    conf.setMaxErrorRetry(2); // retry 2
    // Turns on the OSS SDK's own logging for every upload.
    OSSLog.enableLog();
    // Each upload creates a new client and assigns it to manager.ossClient, replacing any earlier
    // one.
    manager.ossClient = new OSSClient(PDApplication.getApplication(), ServerEndpoint.OSS_ENDPOINT.getUrl(), manager.credentialProvider, conf);
    PutObjectRequest put = new PutObjectRequest(ServerEndpoint.OSS_BUCKET.getUrl(), item.getObjectKey(), item.getFilePath());
    // 进度
    put.setProgressCallback(new UploadProgressCallback(this));
    // 完成回调
    OSSAsyncTask<PutObjectResult> task = manager.ossClient.asyncPutObject(put, new UploadCompletedCallback(this));
    manager.tasks.put(item.getObjectKey(), task);
  }
}
