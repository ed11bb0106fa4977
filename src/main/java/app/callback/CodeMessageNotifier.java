/*
 * Runnable that carries a close code and reason from ResponseStub.onClosing and, when run, hands
 * them to the owner's listener onMessage.
 */
package app.callback;

class CodeMessageNotifier implements Runnable {
    final ResponseStub parent;
    final int code;
    final String message;
    CodeMessageNotifier(ResponseStub responseStub, int i, String str) {
        this.parent= responseStub;
        this.code= i;
        this.message= str;
    }

    @Override
    public void run() {
        this.parent.owner.listener.onMessage(this.code, this.message);
    }
}
