/*
 * Shows the invite reward layout as a dialog with a single cancel view whose click handler comes
 * from the caller.
 */
package com.obvovik.news.libs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brivonia.app.dialog.QMBaseDialog;
import com.obvovik.news.libs.R;

public class InviteRewordDialog extends QMBaseDialog {
    private View cancelButton;
    private View.OnClickListener cancelListener;

    public InviteRewordDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invite_reward);
    }

    @Override
    protected void initViews() {
        cancelButton = findViewById(R.id.cancel);

        // The listener is attached only here, so setCancelListener must be called before the views
        // are initialised. Without one, tapping cancel does nothing.
        if (cancelListener != null) {
            cancelButton.setOnClickListener(cancelListener);
        }

    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

}
