package com.calmevex.student4.ui.classroom;

class DelayedStartTask implements Runnable {
    final ClassroomPresenter presenter;
    DelayedStartTask(ClassroomPresenter presenter) { this.presenter = presenter; }

    /**
     * Resets with a 100 delay first, then sends the evaluation.
     */
    @Override
    public void run() {
        this.presenter.resetWithDelay(100);
        this.presenter.sendEvaluation();
    }
}
