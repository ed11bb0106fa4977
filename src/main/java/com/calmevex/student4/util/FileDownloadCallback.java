/*
 * Retrofit callback that stores a downloaded speech-evaluation resource. On a successful response,
 * a pool task streams the body into newnative.res inside the target folder and compares its MD5
 * with the expected value. Only on a match is the file renamed to native.res and the version saved
 * to app preferences. On any failure the saved version stays unchanged, so a later update check
 * still sees the server version as newer and downloads again.
 */
package com.calmevex.student4.util;

import java.io.File;
import java.io.IOException;

import app.log.Logger;
import app.util.ThreadPool;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Sink;
import okio.Source;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class FileDownloadCallback implements Callback<ResponseBody> {
    final File file;
    final String md5;
    final long version;

    FileDownloadCallback(File file, String md5, long version) {
        this.file = file;
        this.md5 = md5;
        this.version = version;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // The write runs on a pool thread because Retrofit on Android delivers onResponse on the
        // main thread.
        ThreadPool.getInstance().execute(() -> {
            Source source = null;
            Sink innerSink = null;

            if (!response.isSuccessful() || response.body() == null) {
                Logger.log("文件下载失败", new Object[0]);
                return;
            }
            final File newFile = new File(file, "newnative.res");
            try {
                source = response.body().source();
                BufferedSink sink = Okio.buffer(Okio.sink(newFile));
                innerSink = sink;

                sink.writeAll(source);
                // Flushing before hashing ensures every byte is in the file when computeFileMd5
                // reads it back.
                sink.flush();

                // 校验md5值
                if (md5.equals(FileUtil.computeFileMd5(newFile))) {
                    newFile.renameTo(new File(file, "native.res"));
                    Logger.log("文件下载成功", new Object[0]);
                    // This is the key that checkEvaluateUpdate compares against the server's
                    // version.
                    AppPrefs.getInstance().putLongPref("voice_evaluate_file_version", version);
                } else {
                    Logger.log("文件下载成功 MD5不一致", new Object[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                // Both streams are closed on every path, including the early return from the catch
                // block.
                try {
                    if (source != null) {
                        source.close();
                    }
                    if (innerSink != null) {
                        innerSink.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        Logger.log("文件下载失败", new Object[0]);
    }
}
