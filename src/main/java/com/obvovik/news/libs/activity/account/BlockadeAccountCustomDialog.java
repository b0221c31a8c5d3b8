/*
 * Dialog warning that the account is blocked, with a button that opens a QQ group through
 * Navigator and an icon that closes the dialog. It keeps the activity it was built with so the
 * button can check that activity's state and pass it to the navigator.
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

/**
 * 封禁提醒弹框
 */
public class BlockadeAccountCustomDialog extends AlertDialog {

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

        tvGo = (TextView) findViewById(R.id.tv_go);
        imgDismiss = (ImageView) findViewById(R.id.img_dismiss);

        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing once the owning activity is finishing.
                if (!mActivity.isFinishing()) {
                    //未安装手机QQ时提示用户
                    if (!AppUtils.anyAvailable("com.tencent.mobileqq", "com.tencent.minihd.qq",
                            "com.tencent.mobileqqi", "com.tencent.qqlite")) {
                        ToastUtil.showBottom("请安装手机QQ");
                    }

                    Navigator.openQqGroup(mActivity);
                }
            }
        });

        imgDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
