package com.brivonia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the app's custom dialogs. Subclasses set their layout in onCreate after calling super,
 * and bind their views in initViews, which runs each time the dialog starts showing.
 */
public abstract class QMBaseDialog extends Dialog {

    public QMBaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layouts draw their own background, so the window has no title and no frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        initViews();
    }

    protected abstract void initViews();
}
