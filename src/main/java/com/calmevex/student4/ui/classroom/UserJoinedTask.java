/*
 * Runnable that logs a joined user's uid and surface, then adds that surface to the activity's
 * room layout under the uid.
 */
package com.calmevex.student4.ui.classroom;

import android.view.SurfaceView;

import app.log.Logger;

class UserJoinedTask implements Runnable {
    final ClassRoomActivity activity;
    final int uid;
    final SurfaceView surfaceView;

    UserJoinedTask(ClassRoomActivity activity, int uid, SurfaceView surfaceView) {
        this.activity = activity;
        this.uid = uid;
        this.surfaceView = surfaceView;
    }

    @Override
    public void run() {
        Logger.log("-------> onUserJoined uid= " + uid + ";  surfaceV= " + surfaceView, new Object[0]);
        // The log line is written even when the layout is missing; only adding the video view is
        // skipped.
        if (activity.roomLayout != null) {
            //显示声网
            activity.roomLayout.addVideoView(uid, surfaceView);
        }
    }
}
