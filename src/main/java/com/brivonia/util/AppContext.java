package com.brivonia.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.brivonia.app.AppContextHolder;

/**
 * Static access to the application context.
 */
public class AppContext {

    public static Context getContext() {
        return AppContextHolder.getInstance().getContext();
    }

    /**
     * The Activity a context belongs to, unwrapping ContextWrappers such as a dialog's themed
     * context; null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
