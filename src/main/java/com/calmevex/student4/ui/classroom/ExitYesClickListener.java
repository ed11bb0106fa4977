/*
 * Handles the "yes" choice on the exit prompt: it records an analytics event for classRoomType 0,
 * then leaves the room.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

import lib.common.base.util.analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

class ExitYesClickListener implements View.OnClickListener {
    final ClassRoomActivity activity;

    ExitYesClickListener(ClassRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Tracking runs before exitRoom and uses the same three ids as the "no" handler. Other
        // room types skip tracking but still exit.
        if (activity.classRoomType == 0) {
            Map<String, String> eventMap = new HashMap<>();
            eventMap.put("stuId", String.valueOf(activity.studentId));
            eventMap.put("classSchId", String.valueOf(activity.classRoomId));
            eventMap.put("classId", String.valueOf(activity.classId));
            AnalyticsTracker.trackEvent(activity, "btn_exitclass_yes", eventMap);
        }
        activity.exitRoom();
    }
}
