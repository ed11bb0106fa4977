/*
 * RxJava helpers: one runs a supplied value lookup on the io scheduler and delivers the result on
 * the main thread, and the other delivers a ticking counter on the main thread.
 */
package com.calmevex.student4.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxTasks {

    private RxTasks.ValueSupplier supplier;

    public RxTasks setSupplier(RxTasks.ValueSupplier supplier) {
        this.supplier = supplier;
        return this;
    }

    /**
     * setSupplier must be called first. get() runs once on an io thread, its result is cast to T
     * without a check and emitted, and then the stream completes; an exception from get reaches
     * onError.
     */
    public <T> Disposable subscribeValue(DisposableObserver<T> observer) {
        return Observable.<T>create((e) -> {
            e.onNext((T) supplier.get());
            e.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(observer);
    }

    /**
     * times is the delay in milliseconds before the first tick, ticks then come every 1000 ms, and
     * intervalMs caps how many ticks are delivered; for example, (0, 3, c) calls c with 0, 1 and 2
     * at 0, 1 and 2 seconds.
     */
    public Disposable startInterval(long times, long intervalMs, Consumer<Long> observer) {
        return Observable.interval(times, 1000, TimeUnit.MILLISECONDS)
                .take(intervalMs)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public interface ValueSupplier {
        Object get();
    }
}
