/*
 * Keeps one OkHttp WebSocket to a fixed URL and guards its state with the instance lock. connect()
 * opens a socket only from the idle state, send() passes text only while connected, and close()
 * marks the close as manual so no retry follows. A lost connection goes through onConnectFailed(),
 * which clears the socket and, with retry on, posts reconnectTask on the main-thread handler after
 * RECONNECT_DELAY. onConnected() and close() drop any pending post. Socket events arrive through a
 * ResponseStub subclass that answers a close started by the server and then reports it through
 * onFailure, unless close() was called or the socket was replaced.
 */
package app.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * WebSocket 长连接：连接、发送、关闭和断线重连，事件经 ResponseStub 交给 ClientCallback。
 * status: 0 未连接，1 已连接，2 连接中。
 */
public class WebSocketManager {
    /**
     * 自动重连的等待时间（毫秒）
     */
    private static final long RECONNECT_DELAY = 5000;

    private final OkHttpClient httpClient;
    private final String url;
    private final boolean retry;
    /**
     * A single Runnable instance, so each scheduling call can first remove an earlier pending post
     * of it with removeCallbacks.
     */
    private final DisconnectNotifier reconnectTask = new DisconnectNotifier(this);
    private int status;
    /**
     * Set by close() and cleared by connect(); while set, onConnectFailed() schedules nothing and
     * a server-started close is not reported as a failure.
     */
    private boolean manualClose;

    ClientCallback listener;
    WebSocket webSocket;
    /**
     * Main-looper handler, so reconnectTask always runs on the main thread, whichever thread
     * scheduled it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    private WebSocketManager(Builder builder) {
        this.url = builder.url;
        this.retry = builder.retry;
        if (builder.httpClient != null) {
            this.httpClient = builder.httpClient;
        } else {
            // Used only when the builder gave no client: bodies are logged through LogCallback,
            // and pings every 15 seconds keep the socket alive.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new LogCallback(this));
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            this.httpClient = new OkHttpClient.Builder()
                    .addInterceptor(logging)
                    .pingInterval(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
        }
    }

    public void setListener(ClientCallback listener) {
        this.listener = listener;
    }

    public synchronized boolean isConnected() {
        return status == 1;
    }

    synchronized void setStatus(int status) {
        this.status = status;
    }

    /**
     * Does nothing while a connection is open or being opened.
     */
    public synchronized void connect() {
        manualClose = false;
        // A second call while connecting or connected opens no second socket, but manualClose is
        // still cleared, so retries are allowed again after an earlier close().
        if (status != 0) {
            return;
        }
        status = 2;
        webSocket = httpClient.newWebSocket(new Request.Builder().url(url).build(), new ResponseStub(this) {
            /** A close that the server starts loses the connection: it is answered, then handled as a failure. */
            @Override
            public void onClosing(WebSocket socket, int code, String reason) {
                super.onClosing(socket, code, reason);
                // Answers the server's close with the normal closure code 1000.
                socket.close(1000, null);
                boolean lost;
                synchronized (WebSocketManager.this) {
                    // Compared under the lock with the current field: a socket that reconnect()
                    // cancelled or close() cleared no longer equals webSocket, so its late close
                    // is not reported as lost.
                    lost = socket == webSocket && !manualClose;
                }
                if (lost) {
                    onFailure(socket, new IOException("closed by the server: " + code + " " + reason), null);
                }
            }
        });
    }

    /**
     * Drops the current connection; the listener hears onReady, then a new connection opens.
     */
    public void reconnect() {
        synchronized (this) {
            if (webSocket != null) {
                // cancel() drops the socket at once, with no close handshake; the field is cleared
                // under the lock before the task is posted.
                webSocket.cancel();
                webSocket = null;
            }
            // Back to idle, so the connect() that follows is not turned away by its status check.
            status = 0;
        }
        handler.removeCallbacks(reconnectTask);
        // Posted at once rather than after RECONNECT_DELAY; the removal before it drops any
        // delayed retry, so the task is not queued twice.
        handler.post(reconnectTask);
    }

    /**
     * False when not connected or when the message can't be queued.
     */
    public synchronized boolean send(String message) {
        // The null and status checks run first, so webSocket.send is called only on a connected
        // socket.
        return webSocket != null && status == 1 && webSocket.send(message);
    }

    public void close() {
        // Removed before the close so a queued retry cannot reopen the connection after the user
        // closed it.
        handler.removeCallbacks(reconnectTask);
        synchronized (this) {
            manualClose = true;
            status = 0;
            if (webSocket != null) {
                // Sends normal closure 1000 and clears the field, so this socket's later onClosing
                // fails both the identity and the manualClose check.
                webSocket.close(1000, "normal close");
                webSocket = null;
            }
        }
    }

    void onConnected() {
        // A successful open cancels a retry that is still waiting.
        handler.removeCallbacks(reconnectTask);
    }

    /**
     * With retry on, a failure that wasn't caused by close() schedules a reconnect.
     */
    void onConnectFailed() {
        synchronized (this) {
            status = 0;
            webSocket = null;
            // Returning inside the lock leaves the state idle with nothing scheduled when retry is
            // off or close() was called.
            if (!retry || manualClose) {
                return;
            }
        }
        handler.removeCallbacks(reconnectTask);
        // A failure at time t runs reconnectTask at about t + 5000 ms, replacing any retry already
        // waiting.
        handler.postDelayed(reconnectTask, RECONNECT_DELAY);
    }

    public static class Builder {
        private final Context context;
        private OkHttpClient httpClient;
        private String url;
        private boolean retry = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setHttpClient(OkHttpClient httpClient) {
            this.httpClient = httpClient;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setRetry(boolean retry) {
            this.retry = retry;
            return this;
        }

        public WebSocketManager build() {
            return new WebSocketManager(this);
        }
    }
}
