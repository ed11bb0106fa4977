/*
 * Runnable posted by ResponseStub.onOpen when it is called off the main thread; when run it hands
 * the handshake Response to the listener's onResponse.
 */
package app.callback;

import okhttp3.Response;

class SuccessNotifier implements Runnable {
    final ResponseStub parent;
    final Response response;
    SuccessNotifier(ResponseStub responseStub, Response response) {
        this.parent= responseStub;
        this.response= response;
    }

    @Override
    public void run() {
        this.parent.owner.listener.onResponse(this.response);
    }
}
