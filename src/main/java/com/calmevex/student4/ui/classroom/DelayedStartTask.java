package com.calmevex.student4.ui.classroom;

class DelayedStartTask implements Runnable {
    final ClassroomPresenter presenter;
    DelayedStartTask(ClassroomPresenter presenter) { this.presenter = presenter; }

    /**
     * Restores the playback volume to 100 first, then begins the evaluation.
     */
    @Override
    public void run() {
        this.presenter.setPlaybackVolume(100);
        this.presenter.beginEvaluate();
    }
}
