/* Stand-in for the Alibaba Cloud OSS Android SDK (see OSSClient): bytes sent so far, on a background thread. */
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {

    void onProgress(T request, long currentSize, long totalSize);
}
