/*
 * Click handler that holds the activity but does nothing on click, so the view takes taps with no
 * effect.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class BlankClickListener implements View.OnClickListener {
    final ClassRoomActivity activity;

    BlankClickListener(ClassRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }
}
