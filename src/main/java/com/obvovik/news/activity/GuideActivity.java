/*
 * Shows first-run introduction pages from the R.array.feature resource in a swipeable pager with a
 * dot indicator. The user can go on to the main screen only from the last page. On the last page
 * the enter button replaces the indicator. Tapping it opens MainActivity unless a live one is
 * already on the activity stack, then syncs the account and closes the guide.
 */
package com.obvovik.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brivonia.app.stack.ActivityStack;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.banner.ImagePagerAdapter;
import com.viewpagerindicator.CirclePageIndicator;
import com.obvovik.news.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.utils.ViewUtils;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private ImagePagerAdapter adapter;
    private ViewPager pager;
    private CirclePageIndicator indicator;
    private TextView enterButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_layout, true);

        pager = (ViewPager) findView(R.id.pager);
        indicator = (CirclePageIndicator) findView(R.id.indicator);
        enterButton = (TextView) findView(R.id.enter);

        adapter = new ImagePagerAdapter(this, R.array.feature);
        pager.setAdapter(adapter);

        // ViewPager does not call onPageSelected for the starting page, so before the first swipe
        // the visibility comes from the layout. With three pages, position 2 is the last: the
        // indicator hides and the enter button shows, and swiping back to 1 reverses this.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                boolean last = (position == adapter.getCount() - 1);
                ViewUtils.setVisible(indicator, !last);
                ViewUtils.setVisible(enterButton, last);
            }
        });

        indicator.setViewPager(pager);

        enterButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter: {
                enterMain();
                break;
            }
        }
    }

    private void enterMain() {
        Activity activity = ActivityStack.getInstance().findActivity(MainActivity.class);

        // Reusing a MainActivity that is still alive keeps a second copy off the stack.
        if (activity == null || StatusBarUtil.isActivityDestroyed(activity)) {
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
        }

        AccountHelper.syncCyanAccount(GuideActivity.this, null);
        finish();

    }
}
