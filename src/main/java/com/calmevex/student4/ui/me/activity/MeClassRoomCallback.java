/*
 * Sets the classroom type before entering a class. A course pattern of 1 sets classRoomType to 4.
 * enterClassRoom is called on success and on failure alike, so entry goes ahead even when this
 * lookup fails.
 */
package com.calmevex.student4.ui.me.activity;

import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.ClassRoomBean;

class MeClassRoomCallback extends ResultObserver<ClassRoomBean> {
    final MeActivity activity;

    MeClassRoomCallback(MeActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSuccess(ClassRoomBean classRoomBean) {
        if (classRoomBean.getData().getCoursePattern() == 1) {
            activity.classRoomType = 4;
            activity.enterClassRoom();
        } else {
            activity.enterClassRoom();
        }
    }

    @Override
    protected void onRequestFailed(int code, String msg) {
        activity.enterClassRoom();
    }
}
