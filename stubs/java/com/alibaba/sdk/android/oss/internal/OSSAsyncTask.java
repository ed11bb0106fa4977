/* Stand-in for the Alibaba Cloud OSS Android SDK (see OSSClient): handle of a running request. */
package com.alibaba.sdk.android.oss.internal;

public class OSSAsyncTask<T> {

    private final Runnable canceller;

    public OSSAsyncTask(Runnable canceller) {
        this.canceller = canceller;
    }

    /** Stops the request; it then ends with onFailure and a ClientException. */
    public void cancel() {
        canceller.run();
    }
}
