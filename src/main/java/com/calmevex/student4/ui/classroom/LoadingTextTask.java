/*
 * Runnable that either shows the loading text with the given progress or hides the loading
 * display.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.R;

class LoadingTextTask implements Runnable {
    final ClassRoomActivity activity;
    final int progress;

    LoadingTextTask(ClassRoomActivity activity, int progress) {
        this.activity = activity;
        this.progress = progress;
    }

    @Override
    public void run() {
        // Any value of 100 or more hides the display; lower values, negatives included, show the
        // text with that number.
        if (progress >= 100) {
            if (activity.roomLayout != null) {
                activity.roomLayout.hideLoading2();
            }
        } else {
            if (activity.roomLayout != null) {
                activity.roomLayout.showLoadingText(R.string.class_room_4n_loading, progress);
            }
        }
    }
}
