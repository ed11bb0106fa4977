/*
 * Adapter that forwards each line produced by OkHttp's HttpLoggingInterceptor, unchanged, to the
 * app's Logger.info.
 */
package app.callback;

import androidx.annotation.NonNull;

import app.log.Logger;
import okhttp3.logging.HttpLoggingInterceptor;

class LogCallback implements HttpLoggingInterceptor.Logger {
    final WebSocketManager owner;

    LogCallback(WebSocketManager owner) {
        this.owner = owner;
    }

    @Override
    public void log(@NonNull String message) {
        Logger.info(message);
    }
}
