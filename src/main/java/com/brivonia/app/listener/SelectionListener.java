package com.brivonia.app.listener;

/**
 * Keeps track of which items of a list are selected.
 */
public interface SelectionListener<T> {
    boolean isItemSelected(T item);

    void onItemSelected(T item);

    void onItemDeselected(T item);
}
