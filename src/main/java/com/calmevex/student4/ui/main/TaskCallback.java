/*
 * Applies a study-task list request result to a TaskFragment, switching between the adapter's
 * lessons, emptyLayout and netErrorLayout, and calls loadClassInfo at the end of both success and
 * failure so class info is requested after every task response. hideLoading runs first on each
 * path. The fragment's isRequesting flag is set true by success and by codes 3035, 3025 and 3001,
 * and its value decides how an unknown failure is shown; no path in this class sets it back to
 * false.
 */
package com.calmevex.student4.ui.main;

import android.view.View;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.StudyTaskBean;
import com.calmevex.student4.network.ResultObserver;

class TaskCallback extends ResultObserver<StudyTaskBean> {
    final TaskFragment taskFragment;

    TaskCallback(TaskFragment taskFragment) {
        this.taskFragment = taskFragment;
    }

    @Override
    protected void onSuccess(com.calmevex.student4.entity.StudyTaskBean studyTaskBean) {
        taskFragment.hideLoading();
        // Set before the data check, so an empty list also counts.
        taskFragment.isRequesting = true;

        if (studyTaskBean == null || studyTaskBean.getData() == null
                || studyTaskBean.getData().size() == 0) {
            // The adapter may be null here, so it is checked before clearing; recyclerView stays
            // visible alongside emptyLayout.
            if (taskFragment.adapter != null) {
                taskFragment.adapter.clearLessons();
            }
            taskFragment.recyclerView.setVisibility(View.VISIBLE);
            taskFragment.emptyLayout.setVisibility(View.VISIBLE);
            taskFragment.netErrorLayout.setVisibility(View.GONE);
        } else {
            taskFragment.recyclerView.setVisibility(View.VISIBLE);
            taskFragment.emptyLayout.setVisibility(View.GONE);
            taskFragment.netErrorLayout.setVisibility(View.GONE);
            // fillData gets the full bean only after the layouts are reset, so an earlier empty or
            // error state does not linger.
            taskFragment.fillData(studyTaskBean);
        }
        taskFragment.loadClassInfo();
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        taskFragment.hideLoading();
        // Codes 3035, 3025 and 3001 behave the same in both branches: clear lessons if the adapter
        // exists, show emptyLayout with a code-specific pair of placeholder texts and set
        // isRequesting true.
        if (taskFragment.isRequesting) {
            if (code == 3035) {
                if (taskFragment.adapter != null) {
                    taskFragment.adapter.clearLessons();
                }
                taskFragment.emptyLayout.setVisibility(View.VISIBLE);
                taskFragment.netErrorLayout.setVisibility(View.GONE);
                taskFragment.placeholderText1.setText(R.string.task_class_empty);
                taskFragment.placeholderText2.setText(R.string.task_continue_by_buying);
                taskFragment.isRequesting = true;
            } else if (code == 3025) {
                if (taskFragment.adapter != null) {
                    taskFragment.adapter.clearLessons();
                }
                taskFragment.emptyLayout.setVisibility(View.VISIBLE);
                taskFragment.netErrorLayout.setVisibility(View.GONE);
                taskFragment.placeholderText1.setText(R.string.task_waiting_class);
                taskFragment.placeholderText2.setText(R.string.task_phone);
                taskFragment.isRequesting = true;
            } else if (code == 3001) {
                if (taskFragment.adapter != null) {
                    taskFragment.adapter.clearLessons();
                }
                taskFragment.emptyLayout.setVisibility(View.VISIBLE);
                taskFragment.netErrorLayout.setVisibility(View.GONE);
                taskFragment.placeholderText1.setText(R.string.task_no_class);
                taskFragment.placeholderText2.setText(R.string.task_phone);
                taskFragment.isRequesting = true;
            } else {
                // With isRequesting true, an unknown code only toasts; the layouts and lessons
                // from the last response stay as they are.
                ToastUtils.showToast(taskFragment.getString(R.string.network_connect_error ,code));
            }
        } else {
            if (code == 3035) {
                if (taskFragment.adapter != null) {
                    taskFragment.adapter.clearLessons();
                }
                taskFragment.emptyLayout.setVisibility(View.VISIBLE);
                taskFragment.netErrorLayout.setVisibility(View.GONE);
                taskFragment.placeholderText1.setText(R.string.task_class_empty);
                taskFragment.placeholderText2.setText(R.string.task_continue_by_buying);
                taskFragment.isRequesting = true;

            } else if (code == 3025) {
                if (taskFragment.adapter != null) {
                    taskFragment.adapter.clearLessons();
                }
                taskFragment.emptyLayout.setVisibility(View.VISIBLE);
                taskFragment.netErrorLayout.setVisibility(View.GONE);
                taskFragment.placeholderText1.setText(R.string.task_waiting_class);
                taskFragment.placeholderText2.setText(R.string.task_phone);
                taskFragment.isRequesting = true;

            } else if (code == 3001) {
                if (taskFragment.adapter != null) {
                    taskFragment.adapter.clearLessons();
                }
                taskFragment.emptyLayout.setVisibility(View.VISIBLE);
                taskFragment.netErrorLayout.setVisibility(View.GONE);
                taskFragment.placeholderText1.setText(R.string.task_no_class);
                taskFragment.placeholderText2.setText(R.string.task_phone);
                taskFragment.isRequesting = true;
            } else {
                // With isRequesting false, an unknown code swaps to netErrorLayout with the code
                // in netErrorText and toasts. Because nothing here resets the flag, this view can
                // only appear before the first success or handled code.
                taskFragment.emptyLayout.setVisibility(View.GONE);
                taskFragment.netErrorLayout.setVisibility(View.VISIBLE);
                taskFragment.netErrorText.setText(taskFragment.getString(R.string.network_connect_error ,code));
                ToastUtils.showToast(taskFragment.getString(R.string.network_connect_error ,code));
            }
        }
        // Runs after every failure branch, including the toast-only one.
        taskFragment.loadClassInfo();
    }
}
