/*
 * Dialog listener that, after an evaluation is submitted, has the TaskFragment's adapter mark the
 * lesson with the fragment's current classSchId as evaluated; TaskItemListener sets that id on
 * each lesson click, and the score and cancel are ignored.
 */
package com.calmevex.student4.ui.main;

import com.calmevex.student4.widget.EvaluateDialog;

class LoadMoreListener implements EvaluateDialog.EvaluateListener {
    final TaskFragment taskFragment;

    LoadMoreListener(TaskFragment taskFragment) {
        this.taskFragment = taskFragment;
    }

    @Override
    public void onEvaluated(int score) {
        if (taskFragment.adapter != null) {
            taskFragment.adapter.markEvaluated(taskFragment.classSchId);
        }
    }

    @Override
    public void onCancel() {

    }
}
