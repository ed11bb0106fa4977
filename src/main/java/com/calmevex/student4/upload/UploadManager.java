/*
 * Coordinates uploads. upload builds the item's key, registers the listener under it and starts an
 * UploadThread; that thread creates the OSS client, starts the async put and records the task
 * under the same key. The progress and completion callbacks look listeners up by that key. cancel
 * and cancelAll stop recorded tasks and drop listeners, which also silences later callbacks. The
 * tasks and listeners HashMaps are shared by callers, upload threads and SDK callbacks, with no
 * synchronization in this class.
 */
package com.calmevex.student4.upload;

import app.log.Logger;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import java.util.HashMap;

public class UploadManager {

  private static UploadManager instance;

  /**
   * Synchronized lazy creation yields one shared instance, although the public constructor still
   * allows separate managers with their own maps.
   */
  public static synchronized UploadManager getInstance() {
    if (instance == null) {
      instance = new UploadManager();
    }
    return instance;
  }

  OSSClient ossClient;

  OSSCustomSignerCredentialProvider credentialProvider;

  HashMap<String, OSSAsyncTask> tasks;

  HashMap<String, UploadListener> listeners;

  public UploadManager() {
    tasks = new HashMap<>();
    listeners = new HashMap<>();
    credentialProvider = new SignCredentialProvider(this);
  }

  public void upload(UploadItem item, UploadListener listener) {
    item.buildObjectKey();
    // A second item producing the same key replaces the earlier listener, so only the newer one
    // hears callbacks for that key.
    listeners.put(item.getObjectKey(), listener);
    new UploadThread(this, item).start();
  }

  public void cancelAll() {
    Logger.info("--------> UploadManager cancelAll ");
    if (tasks != null) {
      for (String key : tasks.keySet()) {
        OSSAsyncTask task = tasks.get(key);
        if (task != null) {
          task.cancel();
        }
      }
      tasks.clear();
    }
    if (listeners != null) {
      listeners.clear();
    }
  }

  public void cancel(UploadItem item) {
    if (item != null) {
      Logger.info("--------> UploadManager cancel " + item.getObjectKey());
      // If the UploadThread has not yet stored its task, nothing is cancelled here. Removing the
      // listener still stops callbacks from reaching the caller.
      OSSAsyncTask task = tasks.get(item.getObjectKey());
      if (task != null) {
        task.cancel();
      }
      tasks.remove(item.getObjectKey());
      listeners.remove(item.getObjectKey());
    }
  }

  public interface UploadListener {

    void onSuccess(String url);

    void onFailure(String error);

    /**
     * Receives the value computed by UploadProgressCallback as currentSize*100/totalSize,
     * truncated toward zero.
     */
    void onProgress(int progress); //0-100
  }
}
