package com.calmevex.student4.ui.classroom;

class ResetTask implements Runnable {
    final ClassroomPresenter presenter;

    ResetTask(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Same volume reset as DelayedStartTask but without beginning an evaluation.
     */
    @Override
    public void run() {
        this.presenter.setPlaybackVolume(100);
    }
}
