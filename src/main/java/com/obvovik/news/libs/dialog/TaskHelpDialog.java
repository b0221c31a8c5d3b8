/*
 * Shows a task help dialog with a close button plus title, content, progress and reward text
 * views, and takes part in refreshes through the Refreshable interface. refreshUserInfo() returns
 * at once while no TaskHelpState is held.
 */
package com.obvovik.news.libs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivonia.app.callback.Refreshable;
import com.brivonia.app.dialog.QMBaseDialog;
import com.obvovik.news.libs.R;

public class TaskHelpDialog extends QMBaseDialog implements Refreshable {

    private View closeButton;
    private TextView titleView;
    private TextView contentView;
    private TextView progressView;
    private TextView rewardView;
    private TaskHelpState state;

    public TaskHelpDialog(Context context) {
        super(context);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_task_help_dialog);
    }

    @Override
    protected void initViews() {
        // The layout must contain the close view, because its listener is set without a null
        // check. Tapping it dismisses the dialog.
        closeButton = findViewById(R.id.task_help_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleView = (TextView) findViewById(R.id.task_help_title);
        contentView = (TextView) findViewById(R.id.task_help_content);
        progressView = (TextView) findViewById(R.id.task_help_progress);
        rewardView = (TextView) findViewById(R.id.task_help_reward);
    }

    @Override
    public void refreshUserInfo() {
        if (state == null) {
            return;
        }

    }

    public static class TaskHelpState {

    }

}
