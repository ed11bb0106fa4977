/*
 * A Runnable that puts the room layout into its loading state when run, and does nothing if the
 * activity's layout is null.
 */
package com.calmevex.student4.ui.classroom;

class ClassRoomRefreshTask implements Runnable {

    final ClassRoomActivity activity;


    @Override
    public void run() {
        if (activity.roomLayout != null) {
            activity.roomLayout.showLoading();
        }
    }

    ClassRoomRefreshTask(ClassRoomActivity activity) {
        this.activity = activity;
    }
}
