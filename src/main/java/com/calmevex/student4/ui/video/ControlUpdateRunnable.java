/*
 * Runnable that calls updateProgress on the given CustomPlayerControlView each time it runs, so a
 * progress refresh can be queued as a task.
 */
package com.calmevex.student4.ui.video;

class ControlUpdateRunnable implements Runnable {
    final CustomPlayerControlView view;

    ControlUpdateRunnable(CustomPlayerControlView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.updateProgress();
    }
}
