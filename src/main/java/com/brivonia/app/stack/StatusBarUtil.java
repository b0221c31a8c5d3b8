/*
 * Colors the status bar. On KitKat and later it first sets the window's translucent-status flag.
 * It then enables a StatusBarTint for the activity and sets its color from a resource id.
 * isActivityDestroyed is a separate check for whether an activity can still be used.
 */
package com.brivonia.app.stack;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorResId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentFlag(activity, true);
        }

        StatusBarTint statusBarTint = new StatusBarTint(activity);
        statusBarTint.setEnabled(true);
        try {
            statusBarTint.setColor(colorResId);
        } catch (Resources.NotFoundException e) {
            // A missing color resource is printed and does not stop the screen; the translucent
            // flag stays set.
            e.printStackTrace();
        }
    }

    @TargetApi(19)
    private static void setTranslucentFlag(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent bit and leaves other window flags as they were; the AND
            // with the complement clears just that bit.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // null counts as destroyed. isDestroyed exists only from API 17 on, so older devices rely
        // on isFinishing alone.
        return activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }
}
