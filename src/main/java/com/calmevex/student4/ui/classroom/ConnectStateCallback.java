/*
 * Receives a network-detection result, stores its mode in the presenter's evalMode, has the
 * presenter recompute its net level, then passes awardLevel to the view.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.util.NetDetectManager;

class ConnectStateCallback implements NetDetectManager.NetDetectCallback {
    final ClassroomPresenter presenter;

    ConnectStateCallback(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(int mode, String first, String second) {
        this.presenter.evalMode = mode;
        this.presenter.computeNetLevel();
        // With no view attached, only the presenter's state is updated.
        if (this.presenter.view != null) {
            this.presenter.view.setStudentState(this.presenter.awardLevel);
        }

    }
}
