package com.brivonia.callback;

import a.a.d_2;

/**
 * Receives the result of a background job on the thread the job delivers to.
 */
public class ResultObserver<T> implements d_2<T> {

    @Override
    public final void a(T value) {
        onResult(value);
    }

    public void onResult(T result) {
    }
}
