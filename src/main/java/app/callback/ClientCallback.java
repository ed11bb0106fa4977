/*
 * Callback methods for a WebSocket client: readiness, the opening response, text and binary
 * messages, close code-message pairs and failures.
 */
package app.callback;

import okhttp3.Response;
import okio.ByteString;

public interface ClientCallback {
    void onReady();
    void onMessage(int code, String message);
    void onResponse(Response response);
    void onResult(ByteString result);
    void onText(String text);
    void onFailure(Throwable error, Response response);
    void onCodeMessage(int code, String message);
}
