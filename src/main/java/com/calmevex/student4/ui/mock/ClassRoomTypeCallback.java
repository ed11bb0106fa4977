/*
 * Chooses a classroom type once the classroom lookup for the chosen course answers, then opens it
 * through TempCourseActivity.openClassRoom. A successful reply with coursePattern 1 opens type 4.
 * Any other pattern, or a failed request, falls back to the course's own type: 1 gives 5 and
 * anything else gives 6.
 */
package com.calmevex.student4.ui.mock;

import com.calmevex.student4.network.ResultObserver;
import com.calmevex.student4.entity.ClassRoomBean;
import com.calmevex.student4.entity.MockClassRoomBean;

class ClassRoomTypeCallback extends ResultObserver<ClassRoomBean> {

    final TempCourseActivity activity;

    final MockClassRoomBean.Data classData;

    ClassRoomTypeCallback(TempCourseActivity activity, MockClassRoomBean.Data classData) {
        this.activity = activity;
        this.classData = classData;
    }

    @Override
    protected void onSuccess(ClassRoomBean result) {
        // Example: coursePattern 2 with classData type 1 leads to openClassRoom(classData, 5).
        if (result.getData().getCoursePattern() == 1) {
            activity.openClassRoom(classData, 4);
        } else {
            int classType;
            if (classData.getType() == 1) {
                classType = 5;
            } else {
                classType = 6;
            }
            activity.openClassRoom(classData, classType);
        }
    }

    @Override
    protected void onRequestFailed(int code, String errorMsg) {
        int classType;
        if (classData.getType() == 1) {
            classType = 5;
        } else {
            classType = 6;
        }
        activity.openClassRoom(classData, classType);
    }
}
