/*
 * A click listener that shows the activity's debug dialog; debugDialog must be non-null by the
 * first click, or the call throws.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {

    final ClassRoomActivity activity;

    @Override
    public void onClick(View v) {
        activity.debugDialog.show();
    }

    ShowDialogClickListener(ClassRoomActivity activity) {
        this.activity = activity;
    }
}
