/*
 * Two small view helpers: switching between VISIBLE and GONE, and inflating a layout with its
 * parent's context.
 */
package com.obvovik.news.libs.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * VISIBLE when visible, otherwise GONE.
     */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static View inflate(int layoutResId, ViewGroup parent, boolean attachToParent) {
        // Inflating with the parent's context keeps the parent's theme; parent must not be null,
        // since its context is read first.
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, attachToParent);
    }
}
