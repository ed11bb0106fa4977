/*
 * Runnable that shows a loading progress value on the activity's room layout, or does nothing when
 * there is no layout.
 */
package com.calmevex.student4.ui.classroom;

class LoadingProgressTask implements Runnable {
    final ClassRoomActivity activity;
    final int progress;

    LoadingProgressTask(ClassRoomActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (activity.roomLayout != null) {
            activity.roomLayout.showLoadingProgress(progress);
        }
    }
}
