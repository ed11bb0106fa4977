/*
 * Observer for a request whose result is a BaseBean; it keeps a presenter reference, and its
 * failure and success handlers both take no action.
 */
package com.calmevex.student4.ui.classroom;

import com.calmevex.student4.entity.BaseBean;
import com.calmevex.student4.network.ResultObserver;

class ClassroomCallback extends ResultObserver<BaseBean> {
    final ClassroomPresenter presenter;
    ClassroomCallback(ClassroomPresenter presenter) { this.presenter = presenter; }
    @Override
    protected void onRequestFailed(int code, String message) {
    }

    @Override
    protected void onSuccess(BaseBean bean) {
    }
}
