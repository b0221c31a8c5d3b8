/*
 * Dialog built from dialog_forbbiden with two controls: one sends the user to a group through
 * Navigator.openQqGroup, the other closes the dialog.
 */
package com.obvovik.news.libs.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivonia.app.util.ToastUtil;
import com.brivonia.util.AppUtils;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.utils.Navigator;

public class ForbiddenDialog extends AlertDialog {
    /**
     * Kept so the go button can check isFinishing and launch the group screen from this activity.
     */
    private final Activity activity;
    private TextView goButton;
    private ImageView dismissButton;

    public ForbiddenDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forbbiden);
        goButton = (TextView) findViewById(R.id.tv_go);
        dismissButton = (ImageView) findViewById(R.id.img_dismiss);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing while the activity is finishing. When none of the four listed
                // packages is installed, a toast asks the user to install the app, but openQqGroup
                // is still called either way.
                if(!activity.isFinishing()){
                    if (!AppUtils.anyAvailable("com.tencent.mobileqq", "com.tencent.minihd.qq", "com.tencent.mobileqqi", "com.tencent.qqlite")) {
                        ToastUtil.showCenter("请安装手机QQ");
                    }
                    Navigator.openQqGroup(activity);
                }
            }
        });
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
}
