/*
 * Shows a card for one task with its title, icon, reward text and introduction lines. Depending on
 * the task's type, it also shows either a progress line or a custom button label. For status 2,
 * the go button claims the reward by posting to the server and then switches the card to its
 * success state. For other statuses it records an analytics event and navigates according to the
 * jump id. Every other clicked view closes the dialog.
 */
package com.obvovik.news.libs.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivonia.analytics.EventReporter;
import com.brivonia.app.event.EventBus;
import com.brivonia.app.dialog.QMBaseDialog;
import com.brivonia.app.web.innerjs.JumpReadEvent;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.util.AppContext;
import com.brivonia.util.ColorUtils;
import com.brivonia.util.ImageLoadHelper;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.personal.ReloadTasksEvent;
import com.obvovik.news.libs.activity.task.TaskItem;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.ViewUtils;

import org.json.JSONObject;

public class TaskDialog extends QMBaseDialog implements View.OnClickListener {

    private TaskItem task;
    private ImageView iconView;
    private TextView titleView;
    private TextView coinView;
    private TextView rateView;
    private TextView goButton;
    private TextView successView;
    private ImageView closeView;
    private LinearLayout contentContainer;
    private View.OnClickListener goListener;
    private View rateParent;

    /**
     * initViews and onClick both read this task, and a successful claim changes its status on the
     * same object, so whoever holds this TaskItem sees the new status.
     */
    public TaskDialog(Context context, TaskItem task) {
        super(context);
        this.task = task;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fragment_task);
    }

    @Override
    protected void initViews() {
        goButton = (TextView) findViewById(R.id.go);
        closeView = (ImageView) findViewById(R.id.close);
        successView = (TextView) findViewById(R.id.success);
        contentContainer = (LinearLayout) findViewById(R.id.content);
        coinView = (TextView) findViewById(R.id.coin);
        iconView = (ImageView) findViewById(R.id.icon);
        rateView = (TextView) findViewById(R.id.rate);
        rateParent = findViewById(R.id.rate_parent);
        titleView = (TextView) findViewById(R.id.title);

        titleView.setText(task.getDisplayName());

        closeView.setOnClickListener(this);
        if (goListener != null) {
            goButton.setOnClickListener(goListener);
        } else {
            // With no goListener set, the dialog handles go clicks itself in onClick.
            goButton.setOnClickListener(this);
        }
        // Status 2 and status 3 each get their own button label, and every other status gets the
        // default. The type check further down may still overwrite this label.
        if (task.getStatus() == 2) {
            goButton.setText("可领取");
        } else if (task.getStatus() == 3) {
            goButton.setText("已完成");
        } else {
            goButton.setText("立即前往");
        }

        // Rows are cleared first so that calling initViews again does not duplicate them. An empty
        // introduction list leaves the container visible but empty.
        contentContainer.removeAllViews();
        contentContainer.setVisibility(View.VISIBLE);
        for (String c : task.getTaskIntroductions()) {
            View child = ViewUtils.inflate(R.layout.view_task_content, contentContainer,
                    false);
            ((TextView) child.findViewById(R.id.text)).setText(c);
            contentContainer.addView(child);
        }

        // Types 2 and 3 hide the progress row. They label the button with the task's message, or
        // with a fixed default when that message is empty, replacing the status label.
        if (task.getType() == 3 || task.getType() == 2) {
            rateParent.setVisibility(View.GONE);
            goButton.setText(TextUtils.isEmpty(task.getShowMessage()) ? "立即抢" : task.getShowMessage());
        } else {
            String text = "当前进度 " + task.getFinishNum() + "/" + task.getTargetNum();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            // The colour span starts at index 5, just past the four-character prefix and its
            // space, so only the counts turn red. For example, finish 2 and target 5 give text of
            // length 8, with "2/5" coloured over indices 5 to 8.
            builder.setSpan(new ForegroundColorSpan(ColorUtils.getColorValue(R.color.red)), 5,
                    text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            rateView.setText(builder);
        }
        ImageLoadHelper.loadPlaceholderImage(getContext(), iconView, task.getTaskImg());
        coinView.setText(task.getPointIntroduction());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.go) {
            // A claim is sent only for status 2, and the request carries the task's act code.
            if (task.getStatus() == 2) {
                RequestParams params = new RequestParams();
                params.putString("actcode", task.getActCode());
                HttpClient.postSigned("my/finishtask", params, new ResponseCallback() {

                    @Override
                    public void onDataObject(JSONObject dataObject) {
                        // This analytics event is recorded only when the claim request succeeds.
                        EventReporter.trackCategoryKeyValueEvent(AppContext.getContext(), "1_2_0_", "center_task_card_get", "title", task.getActId() + "");
                        // Status is set locally and the button disabled so the same card cannot be
                        // claimed twice. The content is then swapped for the success view, and
                        // ReloadTasksEvent listeners are notified.
                        task.setStatus(3);
                        goButton.setEnabled(false);
                        goButton.setText("已完成");
                        rateView.setVisibility(View.GONE);
                        contentContainer.setVisibility(View.GONE);
                        successView.setVisibility(View.VISIBLE);
                        EventBus.getInstance().post(new ReloadTasksEvent());
                    }
                });
            } else {
                // Every tap that is not a claim is tracked before navigating, even when the jump
                // id leads nowhere.
                EventReporter.trackCategoryKeyValueEvent(AppContext.getContext(), "1_2_0_", "center_task_card_jump", "title", task.getActId() + "");
                switch (task.getJumpId()) {
                    case 1:
                        EventBus.getInstance().post(new JumpReadEvent());
                        dismiss();
                        break;
                    case 2:
                        Navigator.openTaskCenter(AppContext.getActivity(getContext()));
                        dismiss();
                        break;
                    case 3:
                        Navigator.openInvite(getContext());
                        dismiss();
                        break;
                    case 4:
                        Navigator.openSettings(getContext());
                        dismiss();
                        break;
                    // An unknown jump id leaves the dialog open, whereas ids 1 to 4 each dismiss
                    // it after navigating.
                    default:
                        break;
                }
            }
        } else {
            // Any click other than go, such as on the close icon, just dismisses the dialog.
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
