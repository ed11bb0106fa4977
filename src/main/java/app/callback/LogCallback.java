package app.callback;

import androidx.annotation.NonNull;

import app.log.Logger;

/**
 * Routes each message string to Logger.info.
 */
class LogCallback implements e.b.a_2.b_2 {
    final WebSocketManager owner;

    LogCallback(WebSocketManager owner) {
        this.owner = owner;
    }

    @Override
    public void a(@NonNull String message) {
        Logger.info(message);
    }
}
