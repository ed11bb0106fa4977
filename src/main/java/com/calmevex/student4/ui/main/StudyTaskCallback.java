/*
 * Applies a study-task list request result to a StudentFragment's task section, switching between
 * the task list, an empty placeholder and a network-error view inside taskExceptionLayout.
 * onLoadFinished runs first on both paths, so the loading state ends whatever the outcome. The
 * fragment's hasShownNetToastOnRefresh flag carries over between calls: success and codes 3035,
 * 3025 and 3001 set it true, any other failure sets it false, and its value decides whether an
 * unknown failure replaces the screen or only toasts.
 */
package com.calmevex.student4.ui.main;

import android.view.View;

import app.util.ToastUtils;

import com.calmevex.student4.R;
import com.calmevex.student4.entity.StudyTaskBean;
import com.calmevex.student4.network.ResultObserver;

class StudyTaskCallback extends ResultObserver<StudyTaskBean> {
    final StudentFragment studentFragment;
    StudyTaskCallback(StudentFragment studentFragment) {
        this.studentFragment = studentFragment;
    }

    @Override
    protected void onSuccess(com.calmevex.student4.entity.StudyTaskBean studyTaskBean) {
        studentFragment.onLoadFinished();
        // Set before the data check, so even an empty list counts as a good load for the next
        // failure.
        studentFragment.hasShownNetToastOnRefresh = true;

        // A null bean, null data and an empty list all show the empty placeholder with the list
        // hidden; the placeholder texts are not set here, so they keep whatever an earlier failure
        // wrote.
        if (studyTaskBean == null || studyTaskBean.getData() == null
                || studyTaskBean.getData().size() == 0) {
            studentFragment.taskExceptionLayout.setVisibility(View.VISIBLE);
            studentFragment.taskEmptyView.setVisibility(View.VISIBLE);
            studentFragment.taskNetErrorView.setVisibility(View.GONE);
            studentFragment.studyTaskRecycler.setVisibility(View.GONE);
        } else {
            // fillActiveTask receives the whole bean, and scrolling to position 0 afterwards shows
            // the first task of the new list instead of the old scroll offset.
            studentFragment.taskExceptionLayout.setVisibility(View.GONE);
            studentFragment.studyTaskRecycler.setVisibility(View.VISIBLE);
            studentFragment.fillActiveTask(studyTaskBean);
            studentFragment.studyTaskRecycler.scrollToPosition(0);
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        studentFragment.onLoadFinished();
        // Codes 3035, 3025 and 3001 are handled the same in both branches: show the empty
        // placeholder with a code-specific pair of texts, clear the adapter's lessons and set the
        // flag true. Only the fallback for other codes differs.
        if (studentFragment.hasShownNetToastOnRefresh) {
            if (code == 3035) {
                studentFragment.taskExceptionLayout.setVisibility(View.VISIBLE);
                studentFragment.taskEmptyView.setVisibility(View.VISIBLE);
                studentFragment.taskNetErrorView.setVisibility(View.GONE);
                studentFragment.studyTaskRecycler.setVisibility(View.GONE);
                // 3035 pairs task_class_empty with task_continue_by_buying; 3025 and 3001 share
                // task_phone as the second line and differ only in the first.
                studentFragment.taskTv1PlaceHolder.setText(R.string.task_class_empty);
                studentFragment.taskTv2PlaceHolder.setText(R.string.task_continue_by_buying);
                studentFragment.taskAdapter.clearLessons();
                studentFragment.hasShownNetToastOnRefresh = true;
            } else if (code == 3025) {
                studentFragment.taskExceptionLayout.setVisibility(View.VISIBLE);
                studentFragment.taskEmptyView.setVisibility(View.VISIBLE);
                studentFragment.taskNetErrorView.setVisibility(View.GONE);
                studentFragment.studyTaskRecycler.setVisibility(View.GONE);
                studentFragment.taskTv1PlaceHolder.setText(R.string.task_waiting_class);
                studentFragment.taskTv2PlaceHolder.setText(R.string.task_phone);
                studentFragment.taskAdapter.clearLessons();
                studentFragment.hasShownNetToastOnRefresh = true;
            } else if (code == 3001) {
                studentFragment.taskExceptionLayout.setVisibility(View.VISIBLE);
                studentFragment.taskEmptyView.setVisibility(View.VISIBLE);
                studentFragment.taskNetErrorView.setVisibility(View.GONE);
                studentFragment.studyTaskRecycler.setVisibility(View.GONE);
                studentFragment.taskTv1PlaceHolder.setText(R.string.task_no_class);
                studentFragment.taskTv2PlaceHolder.setText(R.string.task_phone);
                studentFragment.taskAdapter.clearLessons();
                studentFragment.hasShownNetToastOnRefresh = true;
            } else {
                // With the flag true, an unknown code only toasts and leaves the current list or
                // placeholder visible, then clears the flag. For example, success followed by code
                // 500 twice: the first failure only toasts, the second shows the error view.
                studentFragment.hasShownNetToastOnRefresh = false;
                ToastUtils.showToast(studentFragment.getString(R.string.network_connect_error, code));
            }
        } else {
            if (code == 3035) {
                studentFragment.taskExceptionLayout.setVisibility(View.VISIBLE);
                studentFragment.taskEmptyView.setVisibility(View.VISIBLE);
                studentFragment.taskNetErrorView.setVisibility(View.GONE);
                studentFragment.studyTaskRecycler.setVisibility(View.GONE);
                studentFragment.taskTv1PlaceHolder.setText(R.string.task_class_empty);
                studentFragment.taskTv2PlaceHolder.setText(R.string.task_continue_by_buying);
                studentFragment.taskAdapter.clearLessons();
                studentFragment.hasShownNetToastOnRefresh = true;

            } else if (code == 3025) {
                studentFragment.taskExceptionLayout.setVisibility(View.VISIBLE);
                studentFragment.taskEmptyView.setVisibility(View.VISIBLE);
                studentFragment.taskNetErrorView.setVisibility(View.GONE);
                studentFragment.studyTaskRecycler.setVisibility(View.GONE);
                studentFragment.taskTv1PlaceHolder.setText(R.string.task_waiting_class);
                studentFragment.taskTv2PlaceHolder.setText(R.string.task_phone);
                studentFragment.taskAdapter.clearLessons();
                studentFragment.hasShownNetToastOnRefresh = true;

            } else if (code == 3001) {
                studentFragment.taskExceptionLayout.setVisibility(View.VISIBLE);
                studentFragment.taskEmptyView.setVisibility(View.VISIBLE);
                studentFragment.taskNetErrorView.setVisibility(View.GONE);
                studentFragment.studyTaskRecycler.setVisibility(View.GONE);
                studentFragment.taskTv1PlaceHolder.setText(R.string.task_no_class);
                studentFragment.taskTv2PlaceHolder.setText(R.string.task_phone);
                studentFragment.taskAdapter.clearLessons();
                studentFragment.hasShownNetToastOnRefresh = true;
            } else {
                // With the flag false, an unknown code shows the network-error view with the code
                // in taskNetErrorNote and also toasts; the flag stays false, so repeated failures
                // keep this view.
                studentFragment.taskExceptionLayout.setVisibility(View.VISIBLE);
                studentFragment.taskEmptyView.setVisibility(View.GONE);
                studentFragment.taskNetErrorView.setVisibility(View.VISIBLE);
                studentFragment.studyTaskRecycler.setVisibility(View.GONE);
                studentFragment.hasShownNetToastOnRefresh = false;
                studentFragment.taskNetErrorNote.setText(studentFragment.getString(R.string.network_connect_error, code));
                ToastUtils.showToast(studentFragment.getString(R.string.network_connect_error, code));
            }
        }
    }
}
