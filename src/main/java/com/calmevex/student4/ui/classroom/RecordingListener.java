/*
 * Forwards evaluation recording events to the presenter: the finished file path goes to
 * presenter.onRecordEnd, and each in-progress decibel reading goes to the view's role status.
 */
package com.calmevex.student4.ui.classroom;

import com.tt.listener.OnRecordListener;

/**
 * 评测引擎录音事件处理
 */
class RecordingListener implements OnRecordListener {
    final ClassroomPresenter presenter;

    RecordingListener(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onRecordStart() {
    }

    @Override
    public void onRecordEnd(String file) {
        presenter.onRecordEnd(file);
    }

    @Override
    public void onRecording(int length, int db) {
        // Decibel readings are dropped while no view is attached.
        if (presenter.view != null) {
            presenter.view.showRoleStatus(db);
        }
    }
}
