package com.brivonia.app.stack;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the area behind a translucent status bar with a view laid over the top of the window, as
 * high as the status bar's inset.
 */
public class StatusBarTint {

    private final Activity activity;
    private View tintView;

    public StatusBarTint(Activity activity) {
        this.activity = activity;
    }

    public void setEnabled(boolean enabled) {
        if (enabled && tintView == null) {
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = Gravity.TOP;
            tintView = new View(activity);
            // Only as high as the room that the window gives the status bar (none when it gives none).
            ViewCompat.setOnApplyWindowInsetsListener(tintView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
                    view.getLayoutParams().height = insets.getSystemWindowInsetTop();
                    view.requestLayout();
                    return insets;
                }
            });
            ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView, params);
        }
        if (tintView != null) {
            tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /** Throws Resources.NotFoundException for an id that is not a colour. */
    public void setColor(int colorResId) {
        if (tintView != null) {
            tintView.setBackgroundColor(ContextCompat.getColor(activity, colorResId));
        }
    }
}
