/*
 * A LinearLayout that, after each draw of its children, stores the screen height minus its own
 * height through SystemUtils as the status bar height.
 */
package com.brivonia.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.brivonia.util.SystemUtils;

public class SystemInit extends LinearLayout {
    public SystemInit(Context context) {
        super(context);
    }

    public SystemInit(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SystemInit(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Example: a 1920px screen and an 1860px-tall layout store 60. This runs on every draw,
        // not once.
        SystemUtils.saveStatusBarHeight(SystemUtils.getScreenHeight() - getHeight());
    }
}
