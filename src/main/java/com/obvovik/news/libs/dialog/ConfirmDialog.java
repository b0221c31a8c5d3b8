/*
 * Shows a two-button confirmation dialog whose layout comes from an overridable getLayoutId(), and
 * hooks the caller's click handlers onto the ok and cancel views. The listeners are attached only
 * in initViews(), so they must be set before the views are initialised.
 */
package com.obvovik.news.libs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivonia.app.dialog.QMBaseDialog;
import com.obvovik.news.libs.R;

public class ConfirmDialog extends QMBaseDialog {
    private View cancelButton;
    private View okButton;
    private int layoutId;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public ConfirmDialog(Context context) {
        super(context);
        // The layout id is fetched once, inside the constructor. A subclass override such as the
        // one in OpenPushDialog therefore must not depend on that subclass's own fields, which are
        // not yet set at this point.
        layoutId = getLayoutId();
    }

    protected int getLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
    }

    @Override
    protected void initViews() {
        cancelButton = findViewById(R.id.cancel);
        okButton = findViewById(R.id.ok);
        if (okListener != null) {
            okButton.setOnClickListener(okListener);
        }
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }

    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setOkListener(View.OnClickListener okListener) {
        this.okListener = okListener;
    }

}
