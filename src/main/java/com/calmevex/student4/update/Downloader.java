/*
 * Contract for starting, querying and cancelling a download into a target directory.
 */
package com.calmevex.student4.update;

import java.io.File;

public interface Downloader {
    void start(String url, File targetDir);
    boolean isDownloading();
    void cancel();
}
