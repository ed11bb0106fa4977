/*
 * Starts and cancels the APK download over Retrofit. start checks that a listener is set, lazily
 * builds a DownloadProgressListener and an OkHttp client, then enqueues the download with an
 * ApkDownloadCallback. The client's network interceptor wraps each response body in
 * ProgressResponseBody. state and listener are shared with the callback and the progress listener
 * in this package. reset drops both the client and the progress listener, so the next start builds
 * fresh ones.
 */
package com.calmevex.student4.update;

import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.LineReplacer;

import app.log.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;

import retrofit2.Call;
import retrofit2.Retrofit;

public class ApkDownloader implements Downloader {

    private Retrofit retrofit;

    private ProgressListener progressListener;
    ProgressListener.DownloadListener listener;
    /**
     * 0 idle, 1 downloading, 2 finished; 2 is set by ApkDownloadCallback, and reset returns it to
     * 0.
     */
    int state = 0;

    private Call<ResponseBody> call;

    private void ensureProgressListener() {
        if (progressListener == null) {
            progressListener = new DownloadProgressListener(this);
        }
    }

    private void ensureRetrofit() {
        if (retrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //--for retry --
            builder.retryOnConnectionFailure(true);

            //--for progress--
            builder.addNetworkInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                Response.Builder newBuilder = response.newBuilder();
                // Reads the progressListener field when each response arrives, so progress goes to
                // whichever listener is current at that moment.
                ResponseBody body = new ProgressResponseBody(response.body(), progressListener);
                newBuilder.body(body);
                return newBuilder.build();
            });

            OkHttpClient client = builder.build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(ServerEndpoint.HTTP_SERVER.getUrl())
                    .client(client)
                    .build();
        }
    }

    final void reset() {
        progressListener = null;
        retrofit = null;
        state = 0;
    }


    private void requestDownload(String url, File targetDir) {
        // Ignores a second start while one is running; from state 0 or 2 a new call is made.
        if (state == 1) {
            return;
        }
        Logger.log("开始下载", new Object[0]);
        state = 1;

        call = retrofit.create(ApiService.class).downloadFile(url);
        call.enqueue(new ApkDownloadCallback(this, targetDir));
    }

    public void setListener(ProgressListener.DownloadListener httpProgressListener) {
        this.listener = httpProgressListener;
    }

    @Override
    public void start(String url, File targetDir) {
        if (listener == null) {
            throw new IllegalArgumentException("httpProgressListener must not be null");
        }
        ensureProgressListener();
        ensureRetrofit();
        // start must follow setListener, and the url is passed through LineReplacer before the
        // request is built.
        requestDownload(LineReplacer.replaceLine(url), targetDir);
    }

    @Override
    public boolean isDownloading() {
        return state == 1;
    }

    @Override
    public void cancel() {
        // Does nothing before the first start; otherwise the call is cancelled and state returns
        // to 0.
        if (call != null) {
            call.cancel();
            reset();
        }
    }
}
