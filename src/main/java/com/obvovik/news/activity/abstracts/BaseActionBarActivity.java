/*
 * Wraps each subclass's content under a shared action bar layout, tints the status bar, registers
 * the activity with ActivityStack and registers a local receiver for the MyApp.LOGOUT action.
 * setContentView(int) inflates the layout and passes it to setContentView(View), which calls
 * setContentView(view, 1). That method builds the wrapper, installs it, then looks up the bar
 * views and sets the back action. The title, icon and text setters check their view for null, so
 * they do nothing until that lookup has run. The isOver overloads skip the wrapper, so every bar
 * view stays null. onDestroy undoes both registrations made in onCreate.
 */
package com.obvovik.news.activity.abstracts;

import com.brivonia.app.stack.ActivityStack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvovik.news.MyApp;
import com.obvovik.news.R;
import com.brivonia.app.stack.StatusBarUtil;

public class BaseActionBarActivity extends BaseActivity {

    private View actionbar, divider;
    private TextView titleView, actionbar_right_txt;
    private ImageView actionbar_left, actionbar_left_second, actionbar_right_second;
    private ImageView actionbar_right;

    /**
     * Runs on a tap of the back icon. It finishes only when willFinish() agrees, so a subclass can
     * keep the activity open by overriding that hook.
     */
    protected View.OnClickListener finishAction = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (willFinish()) {
                finish();
            }
        }
    };
    protected ExitReceiver exitReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 界面加入栈管理
        ActivityStack.getInstance().addActivity(this);

        // overStatusBar() is a hook; LoginActivity returns false and so keeps the default status
        // bar.
        if (overStatusBar()) {
            setStatusBarColor(getStatusBarColor());
        }
        exitReceiver = new ExitReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyApp.LOGOUT);
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(exitReceiver, filter);
    }

    protected boolean overStatusBar() {
        return true;
    }

    /**
     * Returns a color resource ID, not an ARGB value; setStatusBarColor hands it unchanged to
     * StatusBarUtil.
     */
    protected int getStatusBarColor() {
        return R.color.txt;
    }

    /**
     * 设置沉浸式状态栏颜色
     */
    protected void setStatusBarColor(int color) {
        StatusBarUtil.setStatusBarColor(this, color);
    }

    /**
     * isOver true installs the layout directly, with no action bar, and leaves every bar field
     * null. false goes through the wrapping path.
     */
    public void setContentView(int layoutResID, boolean isOver) {
        if (isOver) {
            super.setContentView(layoutResID);
        } else {
            setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root element's layout_ attributes; the wrapper
        // supplies its own params instead.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }

    protected void setContentView(View view, int backgroundColor) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.activity_basebar, null);


        // Weight 1 lets the content take all the space left under the bar.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        layout.addView(view, params);
        // 1 marks "no background": setContentView(View) always passes 1, so the wrapper keeps the
        // background from its XML.
        if (backgroundColor != 1) {
            layout.setBackgroundColor(backgroundColor);
        }
        super.setContentView(layout);

        // The lookups must come after super.setContentView, because findViewById only searches the
        // content that is already installed.
        actionbar = findViewById(R.id.actionbar);
        divider = findViewById(R.id.divider);
        titleView = (TextView) findViewById(R.id.actionbar_title);

        actionbar_left = (ImageView) findViewById(R.id.actionbar_left);
        actionbar_left_second = (ImageView) findViewById(R.id.actionbar_left_second);
        actionbar_right_second = (ImageView) findViewById(R.id.actionbar_right_second);
        actionbar_right = (ImageView) findViewById(R.id.actionbar_right);
        actionbar_right_txt = (TextView) findViewById(R.id.actionbar_right_txt);

        // Each time the wrapper is built, the back icon is reset to finishAction. A subclass that
        // wants another handler must call setBackAction after setContentView.
        setBackAction(finishAction);
    }

    /**
     * 子类Activity的View使用父类的setContentView，传入boolean参数不进行包装操作
     */
    public void setContentView(View view, boolean isOver) {
        if (isOver) {
            super.setContentView(view);
        } else {
            setContentView(view);
        }
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, 1);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, mirroring the registration in onCreate.
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(exitReceiver);
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    protected void hideActionBar(boolean hide) {
        if (actionbar != null) {
            actionbar.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no view consumed reach this method. If a view has focus, the keyboard
        // is hidden and that call's result is returned in place of the default handling.
        if (getCurrentFocus() != null) {
            return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    /**
     * setBackgroundColor takes an ARGB value, not a resource ID.
     */
    protected void setActionbarColor(int color) {
        if (actionbar != null) {
            actionbar.setBackgroundColor(color);
        }
    }

    protected void setDividerColor(int color) {
        if (divider != null) {
            divider.setBackgroundColor(color);
        }
    }

    protected void setDividerVisible(int visibility) {
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    /**
     * Applies the same ARGB value to both the bar and the divider, so the line between them
     * disappears.
     */
    protected void setActionbarDividerColor(int color) {
        setActionbarColor(color);
        setDividerColor(color);
    }

    /**
     * 设置返回事件
     */
    protected void setBackAction(View.OnClickListener backAction) {
        setLeft(R.mipmap.icon_back, backAction);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int resid) {
        if (titleView != null) {
            titleView.setText(resid);
        }
    }

    protected TextView getTitleView() {
        return titleView;
    }

    /**
     * 设置左边图标
     */
    protected void setLeft(int resID, View.OnClickListener event) {
        // A resID of 0 is ignored, so this method cannot clear or hide an icon once it has been
        // shown. The same holds for the other icon setters.
        if (resID != 0) {
            if (actionbar_left != null) {
                actionbar_left.setVisibility(View.VISIBLE);
                actionbar_left.setImageResource(resID);
                actionbar_left.setOnClickListener(event);
            }
        }
    }

    /**
     * 设置图标
     */
    protected void setRight(int resID, View.OnClickListener event) {
        if (resID != 0) {
            if (actionbar_right != null) {
                actionbar_right.setVisibility(View.VISIBLE);
                actionbar_right.setImageResource(resID);
                actionbar_right.setOnClickListener(event);
            }
        }
    }

    /**
     * 设置layout的左右padding值
     *
     * @param leftPadding  左边的padding值
     * @param rightPadding 右边的padding值
     */
    protected void setPadding(int contentID, int leftPadding, int rightPadding) {
        View content = findViewById(contentID);
        if (content != null) {
            content.setPadding(leftPadding, 0, rightPadding, 0);
        }
    }

    protected void setRightSecond(int resID, View.OnClickListener event) {
        if (resID != 0) {
            if (actionbar_right_second != null) {
                actionbar_right_second.setVisibility(View.VISIBLE);
                actionbar_right_second.setImageResource(resID);
                actionbar_right_second.setOnClickListener(event);
            }
        }
    }

    protected void setLeftSecond(int resID, View.OnClickListener event) {
        if (resID != 0) {
            if (actionbar_left_second != null) {
                actionbar_left_second.setVisibility(View.VISIBLE);
                actionbar_left_second.setImageResource(resID);
                actionbar_left_second.setOnClickListener(event);
            }
        }
    }

    protected void setRightTxt(String text, View.OnClickListener event) {
        // Null or empty text is ignored and any earlier text stays. setRightText follows the same
        // rule but keeps the existing click listener.
        if (!TextUtils.isEmpty(text)) {
            if (actionbar_right_txt != null) {
                actionbar_right_txt.setVisibility(View.VISIBLE);
                actionbar_right_txt.setText(text);
                actionbar_right_txt.setOnClickListener(event);
            }
        }
    }

    protected void setRightText(String text) {
        if (!TextUtils.isEmpty(text)) {
            if (actionbar_right_txt != null) {
                actionbar_right_txt.setVisibility(View.VISIBLE);
                actionbar_right_txt.setText(text);
            }
        }
    }

    /**
     * 获取右边文字内容
     */
    protected String getRightText() {
        // Makes the view visible as a side effect. It returns null when the bar was never wrapped
        // or the text is empty.
        if (actionbar_right_txt != null) {
            actionbar_right_txt.setVisibility(View.VISIBLE);
            if (actionbar_right_txt.getText().length() != 0) {
                return actionbar_right_txt.getText().toString();
            }
        }
        return null;
    }

    protected void setRightTxtEnable(boolean enable) {
        if (actionbar_right_txt != null) {
            actionbar_right_txt.setEnabled(enable);
        }
    }

    /**
     * Default is true. Return false to stop the back icon from closing the activity.
     */
    protected boolean willFinish() {
        return true;
    }

    private class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
