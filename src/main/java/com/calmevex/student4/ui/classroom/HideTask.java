/*
 * Runnable that calls setActive(false) on the presenter's engine field each time it is run.
 */
package com.calmevex.student4.ui.classroom;

class HideTask implements Runnable {
    final ClassroomPresenter presenter;

    HideTask(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        this.presenter.agoraEngine.setActive(false);
    }
}
