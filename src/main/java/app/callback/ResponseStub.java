/*
 * Translates OkHttp WebSocket events into calls on the owning WebSocketManager and its listener.
 * Each event first checks that a listener is set. If OkHttp calls back on a thread other than the
 * main looper's, the arguments are wrapped in a small Runnable and posted to the owner's handler;
 * on the main thread the listener is called directly. onOpen stores the socket and sets status 1
 * before notifying. onFailure reports the failed connect to the manager before notifying. In both
 * cases the manager's state changes even when no listener is set.
 */
package app.callback;

import android.os.Looper;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

class ResponseStub extends WebSocketListener {
    final WebSocketManager owner;
    ResponseStub(WebSocketManager wss) {
        this.owner= wss;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // The socket is stored before setStatus and onConnected run, so any use of owner.webSocket
        // inside them finds this socket.
        this.owner.webSocket= webSocket;
        this.owner.setStatus(1);
        this.owner.onConnected();
        if(this.owner.listener!=null) {
            // On a thread with no looper, myLooper returns null, which also differs from the main
            // looper and so takes the post branch.
            if(Looper.myLooper()!=Looper.getMainLooper())
                this.owner.handler.post(new SuccessNotifier(this, response));
            else
                this.owner.listener.onResponse(response);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String str) {
        if(this.owner.listener!=null){
            if(Looper.myLooper()!=Looper.getMainLooper())
                this.owner.handler.post(new MessageNotifier(this, str));
            else
                this.owner.listener.onText(str);
        }
    }

    /**
     * onClosing goes to onMessage; onClosed, with the same arguments, goes to onCodeMessage.
     */
    @Override
    public void onClosing(WebSocket webSocket, int i, String str) {
        if(this.owner.listener!=null) {
            if(Looper.myLooper()!=Looper.getMainLooper())
                this.owner.handler.post(new CodeMessageNotifier(this, i, str));
            else
                this.owner.listener.onMessage(i, str);
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int i, String str) {
        if(this.owner.listener!=null) {
            if(Looper.myLooper()!=Looper.getMainLooper())
                this.owner.handler.post(new ErrorCodeNotifier(this, i, str));
            else
                this.owner.listener.onCodeMessage(i, str);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable error, Response response) {
        this.owner.onConnectFailed();
        if(this.owner.listener!=null) {
            if(Looper.myLooper()!=Looper.getMainLooper())
                this.owner.handler.post(new FailureNotifier(this, error, response));
            else
                this.owner.listener.onFailure(error, response);
        }
    }

    /**
     * Binary frames reach onResult as the okio ByteString, without any decoding.
     */
    @Override
    public void onMessage(WebSocket webSocket, ByteString byteString) {
        if(this.owner.listener!=null) {
            if(Looper.myLooper()!=Looper.getMainLooper())
                this.owner.handler.post(new ResultNotifier(this, byteString));
            else
                this.owner.listener.onResult(byteString);
        }
    }
}
