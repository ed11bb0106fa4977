package com.calmevex.student4.util;

import c.a.h.d_2;

import app.log.Logger;

/**
 * Logs each event and drops the values and errors.
 */
public class RxLogObserver extends d_2<Object> {
    @Override
    public void onNext(Object o) {
        Logger.logFormat("--->RxUtil onNext", new Object[0]);
    }

    @Override
    public void onError(Throwable e) {
        Logger.logFormat("--->RxUtil onError", new Object[0]);
    }

    @Override
    public void onComplete() {
        Logger.logFormat("--->RxUtil onComplete", new Object[0]);
    }
}
