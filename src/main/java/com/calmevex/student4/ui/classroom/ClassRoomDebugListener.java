/*
 * Maps the four disconnect actions of the debug room dialog onto presenter calls and passes the
 * code through unchanged: 1 closes the socket, 2 requests a disconnect, 3 deactivates and 4 stops
 * the heartbeat.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.widget.DebugRoomDialog;

class ClassRoomDebugListener implements DebugRoomDialog.DebugActionListener {

    final ClassRoomActivity activity;

    @Override
    public void onDisconnect2(int code) {
        activity.presenter.requestDisconnect(code);
    }

    @Override
    public void onDisconnect4(int code) {
        activity.presenter.stopHeartbeat(code);
    }

    @Override
    public void onDisconnect3(int code) {
        activity.presenter.deactivate(code);
    }

    @Override
    public void onDisconnect1(int code) {
        activity.presenter.closeSocket(code);
    }

    ClassRoomDebugListener(ClassRoomActivity activity) {
        this.activity = activity;
    }
}
