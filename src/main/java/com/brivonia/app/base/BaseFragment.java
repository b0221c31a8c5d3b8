package com.brivonia.app.base;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;

import com.brivonia.app.fragment.TabFragment;

/**
 * Base of the app's pages. Shown through show(FragmentManager, String) it is a dialog whose
 * window takes the background and status bar colours set through getDialogConfig() and
 * getStatusBar().
 */
public abstract class BaseFragment extends TabFragment {

    private final DialogConfig dialogConfig = new DialogConfig();
    private final StatusBar statusBar = new StatusBar();

    public BaseFragment() {
    }

    public DialogConfig getDialogConfig() {
        return dialogConfig;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        if (dialogConfig.backgroundColor != 0) {
            window.setBackgroundDrawableResource(dialogConfig.backgroundColor);
        }
        if (statusBar.color != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(getActivity(), statusBar.color));
        }
        return dialog;
    }

    /**
     * Looks the id up in this fragment's view; null before onCreateView has returned.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        View root = getView();
        return root == null ? null : (V) root.findViewById(id);
    }

    public <V extends View> V findChildView(int id) {
        return findView(id);
    }

    public static class DialogConfig {
        private int backgroundColor;

        /** Colour resource for the dialog window background. */
        public void setBackgroundColor(int colorResId) {
            this.backgroundColor = colorResId;
        }
    }

    public static class StatusBar {
        private int color;

        /** Colour resource for the status bar while the dialog shows. */
        public void setColor(int colorResId) {
            this.color = colorResId;
        }
    }
}
