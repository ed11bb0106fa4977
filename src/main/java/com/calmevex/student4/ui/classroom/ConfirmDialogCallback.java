/*
 * Evaluation dialog listener that leaves the room whether the user submits a rating or cancels.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.widget.EvaluateDialog;

class ConfirmDialogCallback implements EvaluateDialog.EvaluateListener {
    final ClassRoomActivity activity;

    ConfirmDialogCallback(ClassRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvaluated(int rating) {
        // A submitted rating sets result code 102 before exiting, which sets it apart from a
        // cancel; the rating value itself is not used.
        activity.setResult(102);
        activity.exitRoom();
    }

    @Override
    public void onCancel() {
        activity.exitRoom();
    }
}
