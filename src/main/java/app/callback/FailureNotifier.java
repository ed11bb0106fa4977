package app.callback;

import e.O;

/**
 * Posted through the owner's handler; passes the error and response together to onFailure.
 */
class FailureNotifier implements Runnable {
    final ResponseStub parent;
    final Throwable error;
    final O response;
    FailureNotifier(ResponseStub responseStub, Throwable th, O response) {
        this.parent= responseStub;
        this.error= th;
        this.response= response;
    }

    @Override
    public void run() {
        this.parent.owner.listener.onFailure(this.error, this.response);
    }
}
