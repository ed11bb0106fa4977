package com.calmevex.student4.ui.classroom;

/**
 * Ends the microphone pause that playFeedback starts while a feedback sound plays.
 */
class UnmuteMicTask implements Runnable {
    final ClassroomPresenter presenter;

    UnmuteMicTask(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        if (presenter.agoraEngine != null) {
            presenter.agoraEngine.muteMicrophone(false);
        }
    }
}
