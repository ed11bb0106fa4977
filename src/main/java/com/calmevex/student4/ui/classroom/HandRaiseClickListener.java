/*
 * Handles the hand icon click. During class it toggles the on-stage state through the activity.
 * Otherwise it asks the activity to start the lesson, tracks the click and locks the icon against
 * repeated taps.
 */
package com.calmevex.student4.ui.classroom;

import android.view.View;

import lib.common.base.util.analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

class HandRaiseClickListener implements View.OnClickListener {
    final RoomLayoutImp layout;

    HandRaiseClickListener(RoomLayoutImp layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Both branches reach the activity only when the layout's context is a ClassRoomActivity.
        // In class, the current assistOnStage value is passed to the toggle.
        if (layout.isOnClassState()) {
            if (layout.getContext() != null && layout.getContext() instanceof ClassRoomActivity) {
                ((ClassRoomActivity) layout.getContext()).toggleAssistStage(layout.assistOnStage);
            }
        } else {
            if (layout.getContext() != null && layout.getContext() instanceof ClassRoomActivity) {
                ((ClassRoomActivity) layout.getContext()).startLesson();
                // 埋点
                if (layout.roomStatus == 0) {
                    // The classSchId and classId fields are filled from ownerId and studentType,
                    // and the event is tracked only for roomStatus 0.
                    Map<String, String> eventMap = new HashMap<>();
                    eventMap.put("stuId", String.valueOf(layout.selfUserId));
                    eventMap.put("classSchId", String.valueOf(layout.ownerId));
                    eventMap.put("classId", String.valueOf(layout.studentType));
                    AnalyticsTracker.trackEvent(layout.getContext(), "btn_hand", eventMap);
                }
            }
            // The icon is disabled outside class even when the context is not the activity.
            // initRunnable is posted to run 3000 ms later.
            layout.handIcon.setEnabled(false);
            // 避免频繁点击
            layout.postDelayed(layout.initRunnable, 3000L);
        }
    }
}
