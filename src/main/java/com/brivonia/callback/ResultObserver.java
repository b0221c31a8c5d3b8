package com.brivonia.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the result of a background job on the thread the job delivers to.
 */
public class ResultObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public final void onNext(T value) {
        onResult(value);
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

    public void onResult(T result) {
    }
}
