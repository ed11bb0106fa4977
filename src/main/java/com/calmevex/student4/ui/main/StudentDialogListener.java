/*
 * Rating-dialog listener that, once a rating is given, marks the fragment's current classSchId as
 * evaluated in its task adapter; the star count and cancel are not used.
 */
package com.calmevex.student4.ui.main;

import com.calmevex.student4.widget.EvaluateDialog;

class StudentDialogListener implements EvaluateDialog.EvaluateListener {
    final StudentFragment fragment;

    StudentDialogListener(StudentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onEvaluated(int starNum) {
        if (fragment.taskAdapter != null) {
            fragment.taskAdapter.markEvaluated(fragment.classSchId);
        }
    }
}
