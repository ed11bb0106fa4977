/*
 * Turns raw byte counts from ProgressSource into DownloadListener events: onStart on the first
 * read of each download, and a percentage on every read when the length is known.
 */
package com.calmevex.student4.update;

import app.log.Logger;

class DownloadProgressListener implements ProgressListener {
    final ApkDownloader downloader;
    /**
     * True until the first read; set back to true at end of stream so the next download reports
     * onStart again.
     */
    boolean started;

    DownloadProgressListener(ApkDownloader downloader) {
        this.downloader = downloader;
        this.started = true;
    }

    @Override
    public void onProgress(long bytesRead, long contentLength, boolean done) {

        if (done) {
            started = true;
        } else {
            if (started) {
                downloader.listener.onStart();
                started = false;
                if (contentLength == -1) {
                    Logger.log("content-length: unknown", new Object[0]);
                } else {
                    Logger.log("content-length: %d\n", contentLength);
                }
            }
            if (contentLength != -1) {
                // Integer percent, e.g. 512 of 2048 bytes gives 25; skipped when the length is -1,
                // meaning unknown.
                long progress = (bytesRead * 100) / contentLength;
                downloader.listener.onProgress(progress);
            }
        }
    }
}
