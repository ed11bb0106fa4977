/*
 * Runnable that sets the presenter's recordingStarted flag back to false each time it is run.
 */
package com.calmevex.student4.ui.classroom;

class ClearFlagTask implements Runnable {
    final ClassroomPresenter presenter;

    ClearFlagTask(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        this.presenter.recordingStarted = false;
    }
}
