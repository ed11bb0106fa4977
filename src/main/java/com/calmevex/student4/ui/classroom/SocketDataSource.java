/*
 * Supplies network-detection statistics from presenter state: heartbeatDelay as the socket value,
 * finishedScores as upload delays and pendingScores as download delays. The lists are returned as
 * the presenter holds them, so callers share the live lists.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.util.NetDetectManager;

import java.util.ArrayList;

class SocketDataSource implements NetDetectManager.SocketStatsProvider {
    final ClassroomPresenter presenter;

    SocketDataSource(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getSocket() {
        return this.presenter.heartbeatDelay;
    }

    @Override
    public ArrayList<Integer> getUploadDelays() {
        return this.presenter.finishedScores;
    }

    @Override
    public ArrayList<Integer> getDownloadDelays() {
        return this.presenter.pendingScores;
    }
}
