/*
 * Runnable that hides the given CustomPlayerControlView each time it runs, so the hide can be
 * queued as a task.
 */
package com.calmevex.student4.ui.video;

class ControlHideRunnable implements Runnable {
    final CustomPlayerControlView view;

    ControlHideRunnable(CustomPlayerControlView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.hide();
    }
}
