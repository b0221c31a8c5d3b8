package com.brivonia.app.callback;

/**
 * Told to redraw the user's data once a profile or notification request returns.
 */
public interface Refreshable {
    void refreshUserInfo();
}
