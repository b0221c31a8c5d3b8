/*
 * Shows the wallet: an AppBarLayout header with today's gold, total income and balance read from
 * Session, over a ViewPager with a gold-record page and an income page. The gold and change labels
 * act as tabs that pick a page, and the cash label opens withdrawal. The action bar's right text
 * fetches a ranking URL from the server and opens it as a web page. Once the app bar has scrolled
 * past the header height, the header's scroll flags are switched so it can collapse. A result for
 * request 1005 refreshes the profile.
 */
package com.obvovik.news.activity.packet;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvovik.news.R;
import com.brivonia.app.callback.Refreshable;
import com.brivonia.app.stack.StatusBarUtil;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.ResponseCallback;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.packet.GoldRecordFragment;
import com.obvovik.news.libs.activity.packet.IncomeFragment;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.utils.Navigator;
import com.brivonia.app.util.ToastUtil;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * This wallet screen has a header of balances and two pages, gold and change. refreshUserInfo()
 * refreshes the header from Session.
 */
public class Packet2Activity extends AppCompatActivity implements View.OnClickListener, Refreshable {


    private TextView mTodayIncome;
    private PagerAdapter mAdapter;
    private ViewPager mViewPager;
    private RelativeLayout headerLayout;
    private AppBarLayout mAppBarLayout;

    /**
     * Progress dialog for the ranking request; it is set while a request runs and cleared in
     * onFinish.
     */
    private ProgressDialog mRankDialog = null;
    private TextView mCash;
    private TextView mMoney;
    private TextView mChange;
    private TextView mGold;
    private TextView mTotalIncome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet2);
        ((TextView) findViewById(R.id.actionbar_title)).setText("我的钱包");

        findViewById(R.id.actionbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.actionbar_right_txt).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goRank();
            }
        });

        mTodayIncome = (TextView) findViewById(R.id.today_income);
        mTotalIncome = (TextView) findViewById(R.id.total_income);
        mMoney = (TextView) findViewById(R.id.money);
        mCash = (TextView) findViewById(R.id.cash);
        mGold = (TextView) findViewById(R.id.gold);
        mChange = (TextView) findViewById(R.id.change);

        mGold.setOnClickListener(this);
        mChange.setOnClickListener(this);
        mCash.setOnClickListener(this);

        // Starts with the gold tab marked, matching page 0, which the pager shows first.
        mGold.setSelected(true);
        init();
        // Called before refreshUserInfo so the header reads Session only after restoreSession has
        // run.
        AccountHelper.restoreSession();
        // This fills the header with whatever Session already holds, so the balances show
        // right away.
        refreshUserInfo();
    }


    private void init() {
        mAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // With a limit of 2 and only two pages, both fragments stay alive once created.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        headerLayout = (RelativeLayout) findViewById(R.id.ll_header_layout);
        initAppBarLayout();
    }

    private void initAppBarLayout() {
        LayoutTransition transition = new LayoutTransition();
        // The appearing animator moves translationY from 0 to 1 over the transition's appearing
        // duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(null, "translationY", 0, 1).setDuration(transition.getDuration(LayoutTransition.APPEARING));
        transition.setAnimator(LayoutTransition.APPEARING, animator);

        final int headerHeight = getResources().getDimensionPixelOffset(R.dimen.nested_header_height);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        mAppBarLayout.setLayoutTransition(transition);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero or negative as the bar scrolls up, so its absolute value
                // is the scrolled distance. With a 200 px header, an offset of -200 passes the
                // check and posts the flag change. Every callback at or past the threshold posts
                // another 100 ms task.
                int offset = Math.abs(verticalOffset);
                if (offset >= headerHeight) {
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Sets the header to scroll with the content and exit until collapsed.
                            // The params are set back on the view so the change takes effect.
                            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) headerLayout.getLayoutParams();
                            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
                            headerLayout.setLayoutParams(layoutParams);
                        }
                    }, 100);
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Gold and change mark their label by hand and switch the page. Cash opens withdrawal
        // instead of a page, and other ids are ignored.
        switch (view.getId()) {
            case R.id.gold:
                mGold.setSelected(true);
                mChange.setSelected(false);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.change:
                mGold.setSelected(false);
                mChange.setSelected(true);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.cash:
                Navigator.openMyWithdraw(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1005 refreshes the profile. Other results go only to super.
        if (requestCode == 1005) {
            AccountHelper.refreshProfile(this);
        }
    }

    @Override
    public void refreshUserInfo() {
        // Skips all view updates once the activity is destroyed.
        if (StatusBarUtil.isActivityDestroyed(this)) {
            return;
        }

        // A logged-out user gets a toast asking to log in again, and the screen closes.
        if (!AccountHelper.isLoggedIn()) {
            ToastUtil.showCenter("请重新登录");
            finish();
            return;
        }

        // If Session.user is null the labels keep their old text. Points get the gold suffix and
        // the money values the yuan suffix.
        if (Session.user != null) {
            mTodayIncome.setText(Session.user.point + "金币");
            mTotalIncome.setText(Session.user.total_money + "元");
            mMoney.setText(Session.user.money + "元");
        }
    }


    /**
     * Page 0 is GoldRecordFragment and page 1 is IncomeFragment. getItem creates a new fragment
     * each time the pager asks for one.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return (position == 0 ? new GoldRecordFragment() : new IncomeFragment());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (position == 0 ? "金币" : "零钱");
        }

        @Override
        public Parcelable saveState() {
            // Below API 17 no pager state is saved, so pages are rebuilt from scratch on restore.
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? null : super.saveState());
        }

    }

    /**
     * Dismisses any earlier dialog before showing a new one, so only one is tracked at a time. The
     * new dialog is cancelable.
     */
    private void goRank() {

        if (mRankDialog != null) {
            mRankDialog.dismiss();
            mRankDialog = null;
        }
        mRankDialog = ProgressDialog.show(this, "", "请稍等...", false, true);
        HttpClient.request("my/getIncomRankUrl", null, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The url field is URL-decoded before it is opened. A missing or empty url shows a
                // server-parameter error toast instead.
                final String url = response.optString("url", null);
                if (!TextUtils.isEmpty(url)) {
                    Navigator.openWebPage(Packet2Activity.this, URLDecoder.decode(url));
                } else {
                    ToastUtil.showCenter("服务器参数错误");
                }
            }

            @Override
            public boolean onAuthError(int code) {
                // An auth error closes the screen and returns false to the client.
                finish();
                return false;
            }

            @Override
            public void onFinish() {
                // Clears the dialog when the request ends, matching the null check in goRank.
                if (mRankDialog != null) {
                    mRankDialog.dismiss();
                    mRankDialog = null;
                }
            }

        });

    }

}
