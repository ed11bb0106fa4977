/*
 * Handles the "no" choice on the exit prompt by recording an analytics event and nothing else, so
 * the room stays open.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

import lib.common.base.util.analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

class ExitNoClickListener implements View.OnClickListener {
    final ClassRoomActivity activity;

    ExitNoClickListener(ClassRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Only classRoomType 0 is tracked. The event carries the student, classroom and class ids
        // as strings under stuId, classSchId and classId.
        if (activity.classRoomType == 0) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("stuId", String.valueOf(activity.studentId));
            eventMap.put("classSchId", String.valueOf(activity.classRoomId));
            eventMap.put("classId", String.valueOf(activity.classId));
            AnalyticsTracker.trackEvent(activity, "btn_exitclass_no", eventMap);
        }
    }
}
