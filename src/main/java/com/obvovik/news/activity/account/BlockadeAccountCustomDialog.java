/*
 * Dialog that shows the dialog_forbbiden layout with two actions. The "go" text opens a QQ group
 * through Navigator, and the close icon dismisses the dialog. The dialog holds its creating
 * activity and uses it as the context for that navigation.
 */
package com.obvovik.news.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovik.news.R;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.util.AppUtils;
import com.obvovik.news.libs.utils.Navigator;

public class BlockadeAccountCustomDialog extends AlertDialog {
    /**
     * Kept so the click handler can check isFinishing() and pass a live activity to
     * Navigator.openQqGroup.
     */
    private final Activity mActivity;
    private TextView tvGo;
    private ImageView imgDismiss;

    public BlockadeAccountCustomDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forbbiden);
        // The views exist only after setContentView, so they are looked up in onCreate rather than
        // in the constructor.
        tvGo = (TextView) findViewById(R.id.tv_go);
        imgDismiss = (ImageView) findViewById(R.id.img_dismiss);
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the activity is finishing, so nothing is launched from an
                // activity that is closing.
                if (!mActivity.isFinishing()) {
                    // The toast is only a hint. openQqGroup is called whether or not one of the
                    // listed packages is installed.
                    if (!AppUtils.anyAvailable("com.tencent.mobileqq", "com.tencent.minihd.qq", "com.tencent.mobileqqi", "com.tencent.qqlite")) {
                        ToastUtil.showBottom("请安装手机QQ");
                    }
                    Navigator.openQqGroup(mActivity);
                }
            }
        });
        imgDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only the dialog; the activity stays open.
                dismiss();
            }
        });
    }
}
