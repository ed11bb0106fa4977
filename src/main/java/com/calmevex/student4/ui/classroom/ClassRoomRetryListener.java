/*
 * A click listener that calls the activity presenter's connect method, so each tap on its view
 * triggers a new connection call.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class ClassRoomRetryListener implements View.OnClickListener {

    final ClassRoomActivity activity;

    @Override
    public void onClick(View v) {
        activity.presenter.connect();
    }

    ClassRoomRetryListener(ClassRoomActivity activity) {
        this.activity = activity;
    }
}
