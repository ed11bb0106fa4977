/*
 * Serves as a dialog button handler that only cancels the dialog; the held activity is never read.
 */
package com.calmevex.student4.ui.course;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final CoursePathActivity activity;
    CancelClickListener(CoursePathActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
