package app.callback;

/**
 * Posted through the owner's handler to deliver the stored result to onResult.
 */
class ResultNotifier implements Runnable {
    final ResponseStub parent;
    final f.j result;

    ResultNotifier(ResponseStub responseStub, f.j result) {
        this.parent = responseStub;
        this.result = result;
    }

    @Override
    public void run() {
        this.parent.owner.listener.onResult(this.result);
    }
}
