/*
 * Runnable posted by ResponseStub for binary frames received off the main thread; when run it
 * passes the ByteString to listener.onResult.
 */
package app.callback;

import okio.ByteString;

class ResultNotifier implements Runnable {
    final ResponseStub parent;
    final ByteString result;

    ResultNotifier(ResponseStub responseStub, ByteString result) {
        this.parent = responseStub;
        this.result = result;
    }

    @Override
    public void run() {
        this.parent.owner.listener.onResult(this.result);
    }
}
