/*
 * Two callback levels: onProgress gets raw byte counts per read, while DownloadListener gets
 * start, percent, completion and error.
 */
package com.calmevex.student4.update;

public interface ProgressListener {

    void onProgress(long bytesRead, long contentLength, boolean done);

    interface DownloadListener {
        void onComplete();

        void onProgress(long progress);

        void onError();

        void onStart();
    }
}
