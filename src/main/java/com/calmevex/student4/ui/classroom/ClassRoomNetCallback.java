/*
 * Receives the BaseBean result of a network request made for the classroom presenter; both the
 * success and failure callbacks take no action.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ResultObserver;

class ClassRoomNetCallback extends ResultObserver<BaseBean> {

    final ClassroomPresenter presenter;

    @Override
    protected void onSuccess(BaseBean result) {
    }

    @Override
    protected void onRequestFailed(int responseCode, String msg) {
    }

    ClassRoomNetCallback(ClassroomPresenter presenter) {
        this.presenter = presenter;
    }
}
