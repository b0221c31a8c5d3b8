/*
 * A titleless dialog that shows the libs_dialog_user_question layout and closes from its close
 * button.
 */
package com.obvovik.news.libs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obvovik.news.libs.R;

/**
 * 钱包说明弹框，只能用“我知道了”关闭。
 */
public class UserQuestionDialog extends Dialog {

    public UserQuestionDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.libs_dialog_user_question);
        // The close view is looked up after setContentView, because before that the dialog has no
        // views to search.
        findViewById(R.id.user_question_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
