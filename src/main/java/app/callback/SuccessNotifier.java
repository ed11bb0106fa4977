package app.callback;

import e.O;

/**
 * Posted through the owner's handler to deliver the stored response to onResponse.
 */
class SuccessNotifier implements Runnable {
    final ResponseStub parent;
    final O response;
    SuccessNotifier(ResponseStub responseStub, O response) {
        this.parent= responseStub;
        this.response= response;
    }

    @Override
    public void run() {
        this.parent.owner.listener.onResponse(this.response);
    }
}
