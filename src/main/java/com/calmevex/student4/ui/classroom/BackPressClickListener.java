/*
 * Forwards a click on its view to the classroom activity's onBackPressed, so the tap acts like the
 * system back key.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class BackPressClickListener implements View.OnClickListener {

    final ClassRoomActivity activity;

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }

    BackPressClickListener(ClassRoomActivity activity) {
        this.activity = activity;
    }
}
