/*
 * A Runnable that, when run, sets the room layout's timer to its stored position value as seconds,
 * and skips the update while the activity's layout is null.
 */
package com.calmevex.student4.ui.classroom;

class ClassRoomIntTask implements Runnable {

    final ClassRoomActivity activity;
    final int position;

    @Override
    public void run() {
        if (activity.roomLayout != null) {
            activity.roomLayout.setTimerSeconds(position);
        }
    }

    ClassRoomIntTask(ClassRoomActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }
}
