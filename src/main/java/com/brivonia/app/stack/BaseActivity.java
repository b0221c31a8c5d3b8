/*
 * Base for the app's screens, built on FragmentActivity. onCreate starts push handling, registers
 * the activity in ActivityStack (it is removed again in onDestroy), drops the enter transition
 * unless isAnimated is true, and tints the status bar. Every setContentView call is wrapped by
 * setContentWithActionBar into a layout with a shared action bar, whose views are then looked up.
 * setContentViewFlagged(id, true) skips that wrapper. startActivityForResult and finish use
 * ActivityIntentTracker to drop repeated launches and clear pending ones. getResources forces the
 * font scale back to default.
 */
package com.brivonia.app.stack;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivonia.app.util.log.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.obvovik.news.libs.ActivityIntentTracker;
import com.obvovik.news.libs.R;

/**
 * 对通用的Activity进行修改，包括如下几点：
 * 1. Activity的堆栈管理
 * 2. 状态栏修改
 * 3. 禁止重复跳转
 * 4. 通用的事件接口修改
 * 5. 状态统计
 *
 */

public class BaseActivity extends FragmentActivity {

    /**
     * The action bar views stay null until setContentWithActionBar runs. The setters below check
     * for null, so on screens without the bar they do nothing.
     */
    private View actionBar;
    private View divider;
    private ImageView leftButton;
    private ImageView rightButton;
    private ImageView rightSecondButton;
    private ImageView leftSecondButton;
    private TextView titleView;
    private TextView rightTextView;

    /**
     * 默认的跳转动画，设置的时候请进行设置
     */
    protected boolean isAnimated() {
        // When false, onCreate cancels the enter animation.
        return false;
    }

    protected boolean isFinishAnimated() {
        // When false, finish cancels the exit animation.
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called on every activity creation, not only the first.
        PushAgent.getInstance(this).onAppStart();

        // 添加到Stack统一管理
        ActivityStack.getInstance().addActivity(this);

        // 如果默认设置了跳转动画，就不能覆盖
        if (!isAnimated()) {
            // Passing 0, 0 right after super.onCreate removes the opening animation.
            overridePendingTransition(0, 0);
        }

        // 设置状态栏颜色
        if (hasStatusBarTint()) {
            // The value is a color resource id, R.color.txt unless a subclass overrides it.
            applyStatusBarColor(getStatusBarColor());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.fontScale != 1) {
            // Calling getResources here runs its font-scale reset before super handles the new
            // configuration.
            getResources();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();

        // For any non-default scale, such as 1.3, the resources get a fresh default Configuration.
        // fontScale becomes 1 again, so text ignores the system font size.
        if (resources.getConfiguration().fontScale != 1) { //非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pageview
        MobclickAgent.onResume(this);
        LogUtil.info("status:onResume=>" + getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pageview
        MobclickAgent.onPause(this);
        LogUtil.info("status:onPause=>" + getClass().getSimpleName());
    }

    @Override
    public void finish() {
        // Runs before super.finish so the tracker forgets launches pending from this activity.
        ActivityIntentTracker.getInstance().clearPending(this);

        super.finish();

        // overridePendingTransition only affects the closing animation when called after finish.
        if (!isFinishAnimated()) {
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so ActivityStack stops returning this activity once
        // destruction starts.
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // The framework's plain startActivity calls end here too. When the tracker reports a
        // duplicate, the launch is dropped silently and no result is delivered.
        if (!ActivityIntentTracker.getInstance().isDuplicate(this, intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    /**
     * 是否需要修改状态栏颜色
     */
    protected boolean hasStatusBarTint() {
        return true;
    }

    /**
     * 获取自定义的状态栏颜色
     */
    protected int getStatusBarColor() {
        return R.color.txt;
    }

    protected void applyStatusBarColor(int colorResId) {
        StatusBarUtil.setStatusBarColor(this, colorResId);
    }

    public void setContentViewFlagged(int layoutResId, boolean flag) {
        // true calls the framework method, skipping the override below and the action bar. false
        // goes through the wrapper.
        if (flag) {
            super.setContentView(layoutResId);
        } else {
            setContentView(layoutResId);
        }
    }

    public void setContentLayout(int layoutResId, boolean flag) {
        setContentViewFlagged(layoutResId, flag);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflating with a null parent drops the layout root's own layout params; the view gets
        // new ones in setContentWithActionBar.
        View view = LayoutInflater.from(this).inflate(layoutResId, null);
        setContentView(view);
    }

    /**
     * 设置主要的阅读界面，其他交互在basebar里面设置
     * bgColor 为 1 时不设置背景色
     */
    protected void setContentWithActionBar(View layout, int bgColor) {
        // The bar layout's root must be a LinearLayout, or this cast throws ClassCastException.
        ViewGroup vg = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.qm_activity_basebar, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 1 with MATCH_PARENT lets the content take all the space the bar leaves.
        params.weight = 1f;
        vg.addView(layout, params);

        // 1 means keep the layout's own background, so the color value 1 itself cannot be applied.
        if (bgColor != 1) {
            vg.setBackgroundColor(bgColor);
        }

        // Calling super avoids looping back into the overridden setContentView(View).
        super.setContentView(vg);

        actionBar = findViewById(R.id.actionbar);
        divider = findViewById(R.id.divider);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        leftButton = (ImageView) findViewById(R.id.actionbar_left);
        leftSecondButton = (ImageView) findViewById(R.id.actionbar_left_second);
        rightSecondButton = (ImageView) findViewById(R.id.actionbar_right_second);
        rightButton = (ImageView) findViewById(R.id.actionbar_right);
        rightTextView = (TextView) findViewById(R.id.actionbar_right_txt);

        // Every wrapped screen gets the back icon, bound to backListener.
        setBackListener(backListener);
    }

    @SuppressWarnings("unchecked")
    public final <V> V findView(int id) {
        return (V) findViewById(id);
    }

    /**
     * Override to return false so the back icon no longer closes the screen.
     */
    protected boolean canFinishOnBack() {
        return true;
    }

    protected View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // canFinishOnBack is read at click time, so a subclass override applies.
            if (canFinishOnBack()) {
                finish();
            }
        }
    };

    @Override
    public void setContentView(View view) {
        // Any view set this way is wrapped with bgColor 1, keeping its own background.
        setContentWithActionBar(view, 1);
    }

    protected void setDividerVisibility(int visibility) {
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    protected void setBackListener(View.OnClickListener listener) {
        // Always uses R.mipmap.icon_back; only the listener varies.
        setLeftIcon(R.mipmap.icon_back, listener);
    }

    public void setActionBarTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Only updates the bar title and does not call super.
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    protected void setLeftIcon(int drawableId, View.OnClickListener listener) {
        // With id 0 or no bar, nothing changes and any earlier icon stays.
        if (drawableId != 0 && leftButton != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setImageResource(drawableId);
            leftButton.setOnClickListener(listener);
        }
    }

    protected void setRightText(String rightText, View.OnClickListener listener) {
        // Null or empty text leaves the right text view as it was.
        if (!TextUtils.isEmpty(rightText) && rightTextView != null) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(rightText);
            rightTextView.setOnClickListener(listener);
        }
    }
}
