package com.brivonia.app.page;

/**
 * A page that reloads its data when it is selected again.
 */
public interface Reloadable {
    void reload();
}
