package com.brivonia.app.activity;

import com.brivonia.app.stack.StatusBarUtil;

import com.brivonia.app.stack.ActivityStack;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivonia.app.util.log.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.obvovik.news.libs.MyActivityMonitor;
import com.obvovik.news.libs.R;

public class QMBaseActivity extends FragmentActivity {

    private View actionbar;
    private View divider;

    private TextView titleView;
    private ImageView actionbar_left;
    private ImageView actionbar_right;
    private TextView actionbar_right_txt;
    private ImageView actionbar_left_second;
    private ImageView actionbar_right_second;

    protected OnClickListener finishAction = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // willFinish lets a subclass block the default back action without replacing the
            // listener.
            if (willFinish())
                finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // This push is paired with the pop in onDestroy. Both must stay in place, or the stack
        // keeps destroyed activities.
        ActivityStack.getInstance().addActivity(this);
        // Passing 0 for both animations here suppresses the enter animation unless a subclass opts
        // in.
        if (!isSupportAnimationIn()) {
            this.overridePendingTransition(0, 0);
        }
        if (overStatusBar()) {
            setStatusBarColor(getStatusBarColor());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This call is paired with onPause for each activity instance, so overrides must keep
        // calling super.
        MobclickAgent.onResume(this);
        LogUtil.debug("status:onResume=>" + getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtil.debug("status:onPause=>" + getClass().getSimpleName());
    }

    @Override
    public void finish() {
        // The monitor is told before the activity actually finishes.
        MyActivityMonitor.getInstance().onActivityFinish(this);
        super.finish();
        // The transition override only takes effect after finish(), so it has to follow
        // super.finish() to suppress the exit animation.
        if (!isSupportAnimationOut()) {
            this.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // Activity.startActivity ends up calling this method, so plain launches are filtered too.
        // A blocked launch returns nothing and delivers no result.
        if (MyActivityMonitor.getInstance().forbbidenActivity(this, intent)) {
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Sets in Animation.
     *
     * @return the is support animation in
     */
    protected boolean isSupportAnimationIn() {
        return false;
    }

    /**
     * Sets out Animation.
     *
     * @return the is support animation out
     */
    protected boolean isSupportAnimationOut() {
        return false;
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Over status bar boolean.
     *
     * @return the boolean
     */
    protected boolean overStatusBar() {
        return true;
    }

    /**
     * Gets status bar color.
     *
     * @return the status bar color
     */
    protected int getStatusBarColor() {
        // This is a color resource id, not a resolved color. Overrides should return the same kind
        // of value.
        return R.color.txt;
    }

    /**
     * Sets status bar color.
     *
     * @param color the color
     */
    protected void setStatusBarColor(int color) {
        StatusBarUtil.setStatusBarColor(this, color);
    }

    /**
     * Sets content view.
     *
     * @param layoutResID the layout res id
     */

    @Override
    public void setContentView(int layoutResID) {
        // Every plain layout goes through setContentView(View), so it is always wrapped in the
        // action bar layout. Use the isChild overloads to skip the wrapping.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    /**
     * Sets content view.
     *
     * @param layoutResID the layout res id
     * @param isChild     the is child
     */
    public void setContentView(int layoutResID, boolean isChild) {
        if (isChild) {
            // Without the action bar wrapper, the title and icon fields are not looked up by this
            // call, so the setters have no effect.
            super.setContentView(layoutResID);
        } else {
            setContentView(layoutResID);
        }
    }

    /**
     * Sets content view.
     *
     * @param view       the view
     * @param background the background color, 1 keeps the layout's own background
     */
    protected void setContentView(View view, int background) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.qm_activity_basebar, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT and weight 1, the content takes all the space the bar layout leaves
        // free.
        params.weight = 1;
        linearLayout.addView(view, params);
        // The value 1 means "keep the layout's own background", so a color whose int value is
        // exactly 1 can never be applied here.
        if (background != 1) {
            linearLayout.setBackgroundColor(background);
        }
        super.setContentView(linearLayout);
        // These lookups only work after the wrapper is attached. Until then the fields stay null
        // and every action bar setter does nothing.
        actionbar = findViewById(R.id.actionbar);
        divider = findViewById(R.id.divider);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        actionbar_left = (ImageView) findViewById(R.id.actionbar_left);
        actionbar_left_second = (ImageView) findViewById(R.id.actionbar_left_second);
        actionbar_right_second = (ImageView) findViewById(R.id.actionbar_right_second);
        actionbar_right = (ImageView) findViewById(R.id.actionbar_right);
        actionbar_right_txt = (TextView) findViewById(R.id.actionbar_right_txt);
        // The back icon always closes the activity by default. Subclasses change this by calling
        // setBackAction after setContentView, since this call would replace an earlier one.
        setBackAction(finishAction);
    }


    /**
     * Sets content view.
     *
     * @param view    the view
     * @param isChild the is child
     */
    public void setContentView(View view, boolean isChild) {
        if (isChild) {
            super.setContentView(view);
        } else {
            setContentView(view);
        }
    }

    /**
     * Sets content view.
     *
     * @param view the view
     */
    @Override
    public void setContentView(View view) {
        setContentView(view, 1);
    }

    /**
     * Sets actionbar color.
     *
     * @param color the color
     */
    protected void setActionbarColor(int color) {
        if (actionbar != null) {
            actionbar.setBackgroundColor(color);
        }
    }

    /**
     * Sets divider color.
     *
     * @param color the color
     */
    protected void setDividerColor(int color) {
        if (divider != null) {
            divider.setBackgroundColor(color);
        }
    }

    /**
     * Sets divider visibility.
     *
     * @param visible the visibility
     */
    protected void setDividerVisible(int visible) {
        if (divider != null) {
            divider.setVisibility(visible);
        }
    }

    /**
     * Sets actionbar and divider color.
     *
     * @param color the color
     */
    protected void setActionbarDividerColor(int color){
        setActionbarColor(color);
        setDividerColor(color);
    }

    /**
     * Sets back action.
     *
     * @param action the action
     */
    protected void setBackAction(OnClickListener action) {
        setLeft(R.mipmap.icon_back, action);
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    /**
     * Gets title view.
     *
     * @return the title view
     */
    protected TextView getTitleView() {
        return titleView;
    }

    /**
     * Sets left.
     *
     * @param resId  the res id
     * @param action the action
     */
    protected void setLeft(int resId, OnClickListener action) {
        // A resource id of 0 is ignored. No setter here ever hides an icon again once it is shown.
        if (resId != 0 && actionbar_left != null) {
            actionbar_left.setVisibility(View.VISIBLE);
            actionbar_left.setImageResource(resId);
            actionbar_left.setOnClickListener(action);
        }
    }

    /**
     * Sets right.
     *
     * @param resId  the res id
     * @param action the action
     */
    protected void setRight(int resId, OnClickListener action) {
        if (resId != 0 && actionbar_right != null) {
            actionbar_right.setVisibility(View.VISIBLE);
            actionbar_right.setImageResource(resId);
            actionbar_right.setOnClickListener(action);
        }
    }

    /**
     * Sets padding.
     *
     * @param resId the view id
     * @param l     the left padding
     * @param r     the right padding
     */
    protected void setPadding(int resId, int l, int r) {
        View root = this.findViewById(resId);
        if (root != null) {
            // Top and bottom padding are always reset to 0.
            root.setPadding(l, 0, r, 0);
        }
    }

    /**
     * Sets right second.
     *
     * @param resId  the res id
     * @param action the action
     */
    protected void setRightSecond(int resId, OnClickListener action) {
        if (resId != 0 && actionbar_right_second != null) {
            actionbar_right_second.setVisibility(View.VISIBLE);
            actionbar_right_second.setImageResource(resId);
            actionbar_right_second.setOnClickListener(action);
        }
    }

    /**
     * Sets left second.
     *
     * @param resId  the res id
     * @param action the action
     */
    protected void setLeftSecond(int resId, OnClickListener action) {
        if (resId != 0 && actionbar_left_second != null) {
            actionbar_left_second.setVisibility(View.VISIBLE);
            actionbar_left_second.setImageResource(resId);
            actionbar_left_second.setOnClickListener(action);
        }
    }

    /**
     * Sets right txt.
     *
     * @param txt    the txt
     * @param action the action
     */
    protected void setRightTxt(String txt, OnClickListener action) {
        if (!TextUtils.isEmpty(txt) && actionbar_right_txt != null) {
            actionbar_right_txt.setVisibility(View.VISIBLE);
            actionbar_right_txt.setText(txt);
            actionbar_right_txt.setOnClickListener(action);
        }
    }

    /**
     * Sets right text.
     *
     * @param text     the text
     */
    protected void setRightText(String text) {
        if (!TextUtils.isEmpty(text) && actionbar_right_txt != null) {
            actionbar_right_txt.setVisibility(View.VISIBLE);
            actionbar_right_txt.setText(text);
        }
    }

    /**
     * Gets right text.
     */
    protected String getRightText(){
        if(actionbar_right_txt != null){
            // Reading the text also makes the right text view visible. Empty text returns null,
            // not "".
            actionbar_right_txt.setVisibility(View.VISIBLE);
            if(actionbar_right_txt.getText().length() != 0){
                return actionbar_right_txt.getText().toString();
            }
        }
        return null;
    }

    /**
     * Sets right txt enable.
     *
     * @param enable the enable
     */
    protected void setRightTxtEnable(boolean enable) {
        if (actionbar_right_txt != null) {
            actionbar_right_txt.setEnabled(enable);
        }
    }

    /**
     * Will finish boolean.
     *
     * @return the boolean
     */
    protected boolean willFinish() {
        return true;
    }


}
