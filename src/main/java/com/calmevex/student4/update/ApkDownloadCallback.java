/*
 * Receives the result of the APK download call and streams the response body to a file. onResponse
 * moves the copy onto the shared ThreadPool. On success it sets the owning ApkDownloader's state
 * to 2 and fires onComplete; any failure fires onError and resets the downloader so a later start
 * can run. Listener callbacks from here therefore arrive off the main thread.
 */
package com.calmevex.student4.update;

import app.util.ThreadPool;

import app.log.Logger;

import com.calmevex.student4.util.FileUtil;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ApkDownloadCallback implements Callback<ResponseBody> {

    final ApkDownloader downloader;

    final File targetDir;

    ApkDownloadCallback(ApkDownloader downloader, File targetDir) {
        this.downloader = downloader;
        this.targetDir = targetDir;
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        downloader.listener.onError();
        downloader.reset();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
        final ThreadPool pool = ThreadPool.getInstance();
        final File dir = targetDir;
        // Reading the body here also drives ProgressSource, so progress callbacks fire on this
        // pool thread while the bytes are written.
        pool.execute(() -> {
            if (!response.isSuccessful() || response.body() == null) {
                downloader.listener.onError();
                downloader.reset();
                return;
            }

            File dest = null;
            BufferedSource source = null;
            BufferedSink sink = null;

            try {
                // A fixed file name means each download overwrites the previous APK in the target
                // directory.
                dest = new File(dir, "calmeVex.apk");
                source = response.body().source();
                sink = Okio.buffer(Okio.sink(dest));
                sink.writeAll(source);
                sink.flush();
                downloader.state = 2;

                Logger.log("结束下载", new Object[0]);
                downloader.listener.onComplete();
            } catch (Exception e) {
                // Removes the partly written file so a truncated APK is not left behind.
                FileUtil.deleteFile(dest);
                Logger.log("下载apk出错 " + e.getMessage(), new Object[0]);
                e.printStackTrace();
                downloader.listener.onError();
                downloader.reset();
            } finally {
                // Both streams are closed whether or not the copy succeeded; a close failure is
                // only logged.
                try {
                    if (source != null) {
                        source.close();
                    }
                    if (sink != null) {
                        sink.close();
                    }
                } catch (IOException e) {
                    Logger.log(e.getMessage(), new Object[0]);
                }
            }
        });
    }
}
