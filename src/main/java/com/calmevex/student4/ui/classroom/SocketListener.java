/*
 * Handles WebSocket events for the classroom presenter. On open, it either sends a stats report
 * or, for role 4 without measured times, sends a heartbeat and starts a last-mile test. Every text
 * message goes to the presenter, and messages tagged msgTag 12 also add the time since
 * lastPingTime to a running sum and count. On failure, unless forceLogout is set, it cancels
 * pending handler messages 105 and 107. It then either shows a network error, or reports the error
 * and queues message 107 until failCount reaches reconnectFlag.
 */
package com.calmevex.student4.ui.classroom;

import app.log.Logger;
import app.callback.ClientCallback;
import app.util.AppUtils;
import app.util.ToastUtils;
import com.calmevex.student4.util.ErrorReporter;
import com.calmevex.student4.util.LogReporter;

import okhttp3.Response;
import okio.ByteString;

class SocketListener implements ClientCallback {
    final ClassroomPresenter presenter;

    SocketListener(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * For role 4, a positive response time and net status only send the stats report. Otherwise it
     * sends a heartbeat, starts the last-mile test and shows its progress at 0. Other roles always
     * send the report.
     */
    @Override
    public void onResponse(Response response) {
        Logger.log("---------------- WebSocket onOpen " + response + " ----------------");
        if (this.presenter.roleType == 4) {
            if (this.presenter.socketResponseTime > 0.0 && this.presenter.netStatus > 0.0) {
                this.presenter.sendStatsReport();
            } else {
                this.presenter.sendHeartbeat();
                this.presenter.startLastmileTest();
                if (this.presenter.view != null) {
                    this.presenter.view.setVolume2(0);
                }
            }
        } else {
            this.presenter.sendStatsReport();
        }
    }

    @Override
    public void onResult(ByteString bytes) {
    }

    @Override
    public void onCodeMessage(int code, String reason) {
        Logger.log("WebSocket onClosed code= " + code + "; reason= " + reason, new Object[0]);
    }

    @Override
    public void onText(String text) {
        // A plain substring match on the raw text, with no JSON parsing; a message sent at 1000 ms
        // and received at 1085 ms adds 85 to scoreSum and 1 to scoreCount.
        if (text.contains("\"msgTag\":12")) {
            int delay = (int) (System.currentTimeMillis() - this.presenter.lastPingTime);
            Logger.log((Object) ("---> MSG_CLIENT_TEST " + delay));
            ClassroomPresenter presenter = this.presenter;
            presenter.scoreSum = presenter.scoreSum + delay;
            this.presenter.scoreCount++;
        }

        // Every message, tagged or not, still reaches the presenter's general handler.
        this.presenter.onSocketMessage(text);
    }

    @Override
    public void onReady() {
        Logger.log("WebSocket onReconnect ", new Object[0]);
    }

    @Override
    public void onMessage(int code, String reason) {
        Logger.log("WebSocket onClosing code= " + code + "; reason= " + reason, new Object[0]);
    }

    @Override
    public void onFailure(Throwable error, Response response) {
        // When forceLogout is set, failures are ignored entirely: no toast, no report, no queued
        // message and no error screen.
        if (!this.presenter.forceLogout) {
            ToastUtils.showDebugToast("Socket连接出错！");
            Logger.log("---------------- WebSocket onFailure Throwable = " + error + "; Response = " + response + " ----------------");
            // Dropped first, so the only 107 left queued is the one this call may schedule below.
            this.presenter.handler.removeMessages(105);
            this.presenter.handler.removeMessages(107);
            // With no network, it shows the disconnect error and neither reports nor counts the
            // failure, leaving failCount unchanged.
            if (!AppUtils.isNetworkAvailable()) {
                this.presenter.showErrorUI(ClassroomPresenter.ErrorType.NETWORK_DISCONNECT, null);
            } else {
                ErrorReporter.reportError(3, 30001, error.getMessage());
                LogReporter.reportClassOperation(7, 3, error.getMessage(), this.presenter.roomId, this.presenter.classId);
                // With reconnectFlag 3, failures one to three each queue message 107 and raise
                // failCount to 1, 2 and 3; the fourth shows the socket error and resets failCount
                // to 0.
                if (this.presenter.failCount >= this.presenter.reconnectFlag) {
                    this.presenter.failCount = 0;
                    this.presenter.showErrorUI(ClassroomPresenter.ErrorType.SOCKET_CLINET_FAILED, error.getMessage());
                } else {
                    this.presenter.failCount++;
                    // disconnectDelay is in seconds; for example, 5 becomes a 5000 ms delay before
                    // message 107 is handled.
                    this.presenter.handler.sendEmptyMessageDelayed(107, (long) (this.presenter.disconnectDelay * 1000));
                    ToastUtils.showDebugToast("Socket开始静默重连……" + this.presenter.failCount);
                }
            }

        }
    }
}
