/*
 * A confirmation dialog that behaves like ConfirmDialog but inflates a different layout.
 */
package com.obvovik.news.libs.dialog;

import android.content.Context;

import com.obvovik.news.libs.R;

public class OpenPushDialog extends ConfirmDialog {
    public OpenPushDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_open_push;
    }
}
