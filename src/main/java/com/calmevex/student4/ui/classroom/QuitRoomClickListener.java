/*
 * Click handler that sets result code 101, logs out through the presenter, then finishes the
 * activity.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class QuitRoomClickListener implements View.OnClickListener {

    final ClassRoomActivity activity;

    QuitRoomClickListener(ClassRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Differs from the leave handler's 100, so the caller can tell the two exits apart.
        activity.setResult(101);
        activity.presenter.logout();
        activity.finish();
    }
}
