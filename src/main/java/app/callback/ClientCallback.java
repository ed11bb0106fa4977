package app.callback;

import e.O;

/**
 * ResponseStub calls these only while the owner's listener is set.
 */
public interface ClientCallback {
    void onReady();
    void onMessage(int code, String message);
    void onResponse(O response);
    void onResult(f.j result);
    void onText(String text);
    void onFailure(Throwable error, O response);
    void onCodeMessage(int code, String message);
}
