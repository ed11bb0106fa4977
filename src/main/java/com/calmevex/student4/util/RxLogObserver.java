/*
 * An RxJava observer that only writes a fixed log line for each event, ignoring the emitted value
 * and the error, so it can be used wherever a subscriber is required but results are not needed.
 */
package com.calmevex.student4.util;

import io.reactivex.observers.DisposableObserver;

import app.log.Logger;

public class RxLogObserver extends DisposableObserver<Object> {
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
