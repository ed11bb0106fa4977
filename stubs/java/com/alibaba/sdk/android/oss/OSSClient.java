/*
 * Stand-in for the Alibaba Cloud OSS Android SDK (a vendor storage service, not rebuilt): it
 * really uploads, over OkHttp, to whatever endpoint it is given. asyncPutObject sends
 *   PUT <endpoint>/<bucket>/<objectKey>
 *   Date: <RFC 1123 GMT date>, Content-MD5: <base64 MD5 of the file>, Content-Type: <guessed from
 *   the file name, else application/octet-stream>, Content-Length, Authorization: OSS <signature>
 * with the file as body, where signature = provider.signContent("PUT\n" + Content-MD5 + "\n" +
 * Content-Type + "\n" + Date + "\n/" + bucket + "/" + objectKey). Any 2xx answer is success;
 * another status ends in a ServiceException with that status; I/O failures are tried again up to
 * maxErrorRetry times and then end in a ClientException. Progress and the end are reported on the
 * client's worker threads.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.HashingSink;
import okio.Okio;
import okio.Source;

public class OSSClient {

    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    private final String endpoint;
    private final OSSCustomSignerCredentialProvider credentialProvider;
    private final OkHttpClient http;
    private final int maxErrorRetry;
    private final ThreadPoolExecutor executor;

    public OSSClient(Context context, String endpoint, OSSCustomSignerCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        ClientConfiguration c = conf != null ? conf : new ClientConfiguration();
        String e = endpoint.trim();
        if (!e.contains("://")) {
            e = "http://" + e;
        }
        while (e.endsWith("/")) {
            e = e.substring(0, e.length() - 1);
        }
        this.endpoint = e;
        this.credentialProvider = credentialProvider;
        this.maxErrorRetry = Math.max(0, c.maxErrorRetry);
        this.http = BASE_CLIENT.newBuilder()
                .connectTimeout(c.connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(c.socketTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(c.socketTimeout, TimeUnit.MILLISECONDS)
                .build();
        int threads = Math.max(1, c.maxConcurrentRequest);
        executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
    }

    public OSSAsyncTask<PutObjectResult> asyncPutObject(PutObjectRequest request,
                                                        OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        final Put put = new Put(request, callback);
        executor.execute(put);
        return new OSSAsyncTask<>(new Runnable() {
            @Override
            public void run() {
                put.cancel();
            }
        });
    }

    private final class Put implements Runnable {
        final PutObjectRequest request;
        final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback;
        volatile boolean cancelled;
        volatile Call call;

        Put(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
            this.request = request;
            this.callback = callback;
        }

        void cancel() {
            cancelled = true;
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        @Override
        public void run() {
            ClientException clientError = null;
            ServiceException serviceError = null;
            for (int attempt = 0; ; attempt++) {
                if (cancelled) {
                    clientError = new ClientException("upload cancelled");
                    break;
                }
                try (Response response = send()) {
                    if (!response.isSuccessful()) {
                        String body = response.body() != null ? response.body().string() : "";
                        serviceError = new ServiceException(response.code(), body);
                    }
                    break;
                } catch (ClientException e) {
                    clientError = e;
                    break;
                } catch (IOException e) {
                    clientError = new ClientException(cancelled ? "upload cancelled" : e.toString(), e);
                    if (cancelled || attempt >= maxErrorRetry) {
                        break;
                    }
                    OSSLog.logDebug("put " + request.getObjectKey() + " failed, trying again: " + e);
                    clientError = null;
                }
            }
            OSSLog.logDebug("put " + request.getObjectKey() + " done: "
                    + (clientError != null ? clientError : serviceError != null ? serviceError : "ok"));
            if (clientError == null && serviceError == null) {
                callback.onSuccess(request, new PutObjectResult());
            } else {
                callback.onFailure(request, clientError, serviceError);
            }
        }

        private Response send() throws ClientException, IOException {
            final File file = new File(request.getUploadFilePath());
            if (!file.isFile()) {
                throw new ClientException("file not found: " + file);
            }
            HttpUrl base = HttpUrl.parse(endpoint);
            if (base == null) {
                throw new ClientException("bad endpoint: " + endpoint);
            }
            // The bucket goes into the path here (endpoint/bucket/objectKey), whereas the public
            // OSS SDK puts it in the host name (bucket.endpoint) for ordinary endpoints.
            HttpUrl url = base.newBuilder()
                    .addPathSegment(request.getBucketName())
                    .addPathSegments(request.getObjectKey())
                    .build();
            String contentMd5;
            HashingSink md5 = HashingSink.md5(Okio.blackhole());
            try (BufferedSource in = Okio.buffer(Okio.source(file))) {
                in.readAll(md5);
            } catch (IOException e) {
                throw new ClientException("cannot read " + file, e);
            }
            contentMd5 = md5.hash().base64();
            String type = URLConnection.guessContentTypeFromName(file.getName());
            final MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = format.format(new Date());
            String signature = credentialProvider.signContent("PUT\n" + contentMd5 + "\n" + mediaType + "\n" + date
                    + "\n/" + request.getBucketName() + "/" + request.getObjectKey());
            if (signature == null || signature.isEmpty()) {
                throw new ClientException("the request could not be signed");
            }
            RequestBody body = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return mediaType;
                }

                @Override
                public long contentLength() {
                    return file.length();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
                    long total = contentLength();
                    long sent = 0;
                    Buffer chunk = new Buffer();
                    try (Source in = Okio.source(file)) {
                        for (long n; (n = in.read(chunk, 8192)) != -1; ) {
                            sink.write(chunk, n);
                            sent += n;
                            if (progress != null) {
                                progress.onProgress(request, sent, total);
                            }
                        }
                    }
                }
            };
            Request put = new Request.Builder()
                    .url(url)
                    .put(body)
                    .header("Date", date)
                    .header("Content-MD5", contentMd5)
                    .header("Authorization", "OSS " + signature)
                    .build();
            Call c = http.newCall(put);
            call = c;
            if (cancelled) {
                c.cancel();
            }
            return c.execute();
        }
    }
}
