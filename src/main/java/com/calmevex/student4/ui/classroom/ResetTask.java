package com.calmevex.student4.ui.classroom;

class ResetTask implements Runnable {
    final ClassroomPresenter presenter;

    ResetTask(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Same reset as DelayedStartTask but without sending an evaluation.
     */
    @Override
    public void run() {
        this.presenter.resetWithDelay(100);
    }
}
