/*
 * When run, it first calls allowOperation if h5Enabled is 1 and the role is a student role, then
 * sends each queued message to the web page in order, logging each.
 */
package com.calmevex.student4.ui.classroom;

import app.log.Logger;

class FlushPendingTask implements Runnable {
    final ClassroomPresenter presenter;

    FlushPendingTask(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        if (this.presenter.h5Enabled == 1 && ClassRoomRoles.isStudentRole(this.presenter.roleType)) {
            this.presenter.allowOperation();
        }

        if (this.presenter.pendingMessages != null) {
            for (String message : this.presenter.pendingMessages) {
                this.presenter.broadcastToWeb(message);
                Logger.log("-----> onPageFinished msgCache " + message, new Object[0]);
            }

            // Clearing after the loop, not inside it, avoids changing the collection while it is
            // iterated and keeps messages from being sent twice.
            this.presenter.pendingMessages.clear();
        }

    }
}
