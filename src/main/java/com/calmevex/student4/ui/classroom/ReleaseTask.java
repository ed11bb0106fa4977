/*
 * Stops recording on the presenter, then hides the evaluation panel if a view is attached; with no
 * view, only recording stops.
 */
package com.calmevex.student4.ui.classroom;

class ReleaseTask implements Runnable {
    final ClassroomPresenter presenter;

    ReleaseTask(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        this.presenter.stopRecord();
        if (this.presenter.view != null) {
            this.presenter.view.hideEvaluate();
        }

    }
}
