/*
 * Runnable posted by ResponseStub.onFailure when it is called off the main thread, so the
 * listener's onFailure receives the error and the possibly null Response on the handler's thread.
 */
package app.callback;

import okhttp3.Response;

class FailureNotifier implements Runnable {
    final ResponseStub parent;
    final Throwable error;
    final Response response;
    FailureNotifier(ResponseStub responseStub, Throwable th, Response response) {
        this.parent= responseStub;
        this.error= th;
        this.response= response;
    }

    @Override
    public void run() {
        this.parent.owner.listener.onFailure(this.error, this.response);
    }
}
