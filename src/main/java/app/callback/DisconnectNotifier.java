/*
 * Runnable that tells the owner's listener, if one is set, that it is ready, then asks the
 * WebSocketManager to connect.
 */
package app.callback;

class DisconnectNotifier implements Runnable{
    final WebSocketManager owner;
    DisconnectNotifier(WebSocketManager manager) {
        this.owner= manager;
    }

    @Override
    public void run() {
        if(this.owner.listener!=null)
            this.owner.listener.onReady();
        this.owner.connect();
    }
}
