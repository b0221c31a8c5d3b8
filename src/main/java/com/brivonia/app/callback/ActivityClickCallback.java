package com.brivonia.app.callback;

/**
 * A screen that redraws itself from the current state.
 */
public interface ActivityClickCallback {
    void invalidate();
}
