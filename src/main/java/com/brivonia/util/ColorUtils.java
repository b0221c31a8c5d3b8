/*
 * Resolves a color resource ID to its packed int color through ContextCompat, using the
 * application context from AppContext.
 */
package com.brivonia.util;

import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

public final class ColorUtils {
    /**
     * 根据资源ID获取颜色值
     *
     * @param resId 资源ID
     * @return 颜色值
     */
    public static int getColorValue(@ColorRes int resId) {
        return ContextCompat.getColor(AppContext.getContext(),resId);
    }
}
