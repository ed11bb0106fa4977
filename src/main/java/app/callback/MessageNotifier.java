/*
 * Runnable posted by ResponseStub for text frames received off the main thread; when run it
 * delivers the text to listener.onText.
 */
package app.callback;

class MessageNotifier implements Runnable{
    final ResponseStub parent;
    final String message;

    MessageNotifier(ResponseStub responseStub, String str) {
        this.parent = responseStub;
        this.message = str;

    }

    @Override
    public void run() {
        this.parent.owner.listener.onText(message);
    }
}
