/*
 * Applies the course list reply from TempCourseActivity.loadTempCourses to the activity's views.
 * Either outcome dismisses the loading dialog and ends a pull-to-refresh. Success shows the list
 * or the empty layout; failure shows the error layout with the code.
 */
package com.calmevex.student4.ui.mock;

import android.view.View;

import com.calmevex.student4.R;
import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.MockClassRoomBean;

class TempCourseListCallback extends ResultObserver<MockClassRoomBean> {

    final TempCourseActivity activity;

    TempCourseListCallback(TempCourseActivity activity) {
        this.activity = activity;
    }


    @Override
    protected void onSuccess(MockClassRoomBean result) {
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        activity.netErrorLayout.setVisibility(View.GONE);

        // A null reply, a null list and an empty list all count as no courses, and no countdown
        // tick is started for them.
        if (result == null || result.getData() == null || result.getData().size() == 0) {
            activity.courseList.setVisibility(View.GONE);
            activity.noCourseLayout.setVisibility(View.VISIBLE);
        } else {
            activity.courseList.setVisibility(View.VISIBLE);
            activity.noCourseLayout.setVisibility(View.GONE);

            // Clearing a pending tick before posting a new one keeps a single one-second chain
            // running, since tickCountDown reschedules itself on every tick.
            activity.handler.removeMessages(203);
            activity.handler.sendEmptyMessageDelayed(203, 1000L);
            activity.adapter.setData(result);
            activity.courseList.scrollToPosition(0);
        }

        if (activity.refreshLayout != null) {
            activity.refreshLayout.finishRefresh(true);
        }

    }

    @Override
    protected void onRequestFailed(int code, String errorMsg) {
        if (activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        if (activity.refreshLayout != null) {
            activity.refreshLayout.finishRefresh(false);
        }

        activity.courseList.setVisibility(View.GONE);
        activity.noCourseLayout.setVisibility(View.GONE);
        activity.netErrorLayout.setVisibility(View.VISIBLE);
        // Offline failures caught earlier show the Wi-Fi link text instead; a failed request shows
        // this message formatted with the failure code.
        activity.netErrorText.setText(activity.getString(R.string.network_connect_error, code));
    }
}
