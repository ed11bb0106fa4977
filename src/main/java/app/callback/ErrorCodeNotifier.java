/*
 * Runnable posted by ResponseStub.onClosed when it is called off the main thread; when run it
 * passes the close code and reason to the listener's onCodeMessage.
 */
package app.callback;

class ErrorCodeNotifier implements Runnable {
    final ResponseStub parent;
    final int code;
    final String message;
    ErrorCodeNotifier(ResponseStub responseStub, int code, String message) {
        this.parent= responseStub;
        this.code= code;
        this.message= message;

    }

    @Override
    public void run() {
        this.parent.owner.listener.onCodeMessage(this.code, this.message);
    }
}
