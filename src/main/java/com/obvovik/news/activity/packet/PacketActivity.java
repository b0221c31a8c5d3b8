/*
 * Shows the wallet: one floating header view with today's gold, total income and balance is handed
 * to both pager pages, the gold-record list and the income list. Tapping the gold or change label,
 * or swiping, keeps tab state and page in step. Selecting a page reloads that page's fragment if
 * it is Reloadable. Other taps open withdrawal or an FAQ web page, and the right action text opens
 * a server-provided income ranking page; each action reports an analytics event. Activity results
 * refresh the profile for request 1005 and are forwarded to every fragment.
 */
package com.obvovik.news.activity.packet;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvovik.news.R;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.callback.Refreshable;
import com.brivonia.app.page.Reloadable;
import com.brivonia.app.stack.StatusBarUtil;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.ResponseCallback;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.home.PersonalBaseFragment;
import com.obvovik.news.libs.activity.packet.GoldRecordFragment;
import com.obvovik.news.libs.activity.packet.IncomeFragment;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.utils.Navigator;
import com.brivonia.app.util.ToastUtil;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/**
 * This wallet screen has a shared floating header over two list pages. refreshUserInfo() refreshes
 * the balances from Session.
 */
public class PacketActivity extends BaseActionBarActivity implements View.OnClickListener, Refreshable {


    private TextView mTodayIncome;
    private ViewPager mViewPager;

    private ProgressDialog mRankDialog = null;
    private TextView mCash;
    private TextView mMoney;
    private TextView mChange;
    private TextView mGold;
    private TextView mTotalIncome;
    /**
     * A single header view that the adapter passes to both page fragments.
     */
    private View mFloatHeader;
    private PacketPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packet, false);
        setTitle("我的钱包");
        setDividerVisible(View.GONE);
        setRightTxt("收入排行榜", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goRank();
            }
        });

        // initView must run first because refreshUserInfo writes to the text views it looks up.
        // Before that, those fields are null.
        initView();
        AccountHelper.restoreSession();
        refreshUserInfo();
        // The profile is also synced every time the screen opens, on top of restoreSession.
        AccountHelper.refreshProfile(this);
    }

    private void initView() {
        mFloatHeader = findViewById(R.id.float_header);
        mTodayIncome = (TextView) findViewById(R.id.today_income);
        mTotalIncome = (TextView) findViewById(R.id.total_income);
        mMoney = (TextView) findViewById(R.id.money);
        mCash = (TextView) findViewById(R.id.cash);
        mGold = (TextView) findViewById(R.id.gold);
        mChange = (TextView) findViewById(R.id.change);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mGold.setOnClickListener(this);
        mChange.setOnClickListener(this);
        mCash.setOnClickListener(this);

        mGold.setSelected(true);

        // The FAQ link is routed through the same onClick as the tabs.
        findViewById(R.id.jumpQuestion).setOnClickListener(this);

        mAdapter = new PacketPagerAdapter(getSupportFragmentManager(), mFloatHeader);
        mViewPager.setAdapter(mAdapter);
        // With two pages and a limit of 2, both fragments stay alive once created.
        mViewPager.setOffscreenPageLimit(2);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swipes update the tab labels here, while taps set them in onClick.
                mGold.setSelected(position == 0);
                mChange.setSelected(position == 1);
                FragmentManager supportFragmentManager = getSupportFragmentManager();
                // A null manager leaves the tabs updated but reloads nothing.
                if (supportFragmentManager == null) {
                    return;
                }
                // The pager adds its pages in order, so page 0 refreshes index 0 and page 1
                // refreshes index 1. Only Reloadable instances are reloaded.
                List<Fragment> fragments = supportFragmentManager.getFragments();
                for (int i = 0; fragments != null && i < fragments.size(); i++) {
                    Fragment item = fragments.get(i);
                    if (item instanceof Reloadable && i == position) {
                        ((Reloadable) item).reload();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void goRank() {
        // The event is reported before the dialog and request start.
        EventReporter.trackEvent(this, "packet_rank");
        if (mRankDialog != null) {
            mRankDialog.dismiss();
            mRankDialog = null;
        }
        // Any earlier dialog was dismissed just above, so only one is tracked. This one is
        // cancelable.
        mRankDialog = ProgressDialog.show(this, "", "请稍等...", false, true);
        HttpClient.request("my/getIncomRankUrl", null, new ResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The url field is URL-decoded before opening. A missing or empty url shows a
                // server-parameter error toast.
                final String url = response.optString("url", null);
                if (!TextUtils.isEmpty(url)) {
                    Navigator.openWebPage(PacketActivity.this, URLDecoder.decode(url));
                } else {
                    ToastUtil.showCenter("服务器参数错误");
                }
            }

            @Override
            public boolean onAuthError(int code) {
                // An auth error closes the screen and returns false.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gold:
                EventReporter.trackEvent(PacketActivity.this, "packet_money");
                mGold.setSelected(true);
                mChange.setSelected(false);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.change:
                EventReporter.trackEvent(PacketActivity.this, "packet_change");
                mGold.setSelected(false);
                mChange.setSelected(true);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.cash:
                EventReporter.trackEvent(PacketActivity.this, "packet_cash");
                Navigator.openMyWithdraw(this);
                break;
            case R.id.jumpQuestion:
                EventReporter.trackEvent(this, "packet_question");
                // The FAQ address is the api.host system property, or the default host when it is
                // unset, followed by /more/faq.
                Navigator.openWebPage(this, System.getProperty("api.host", "http://api.portal.example") + "/more/faq");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1005) {
            // Clears the mark stored under "profile_refresh_timemillis" before calling
            // refreshProfile.
            AccountHelper.clearRefreshMark("profile_refresh_timemillis");
            AccountHelper.refreshProfile(this);
        }
        // Every result, whatever its code, is passed to each fragment the support manager holds. A
        // null list is skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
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

        // If Session.user is null the labels keep their old text.
        if (Session.user != null) {
            mTodayIncome.setText(Session.user.point + "金币");
            mTotalIncome.setText(Session.user.total_money + "元");
            mMoney.setText(Session.user.money + "元");
        }
    }

    /**
     * Builds the two pages and gives each new fragment the same header view, so both pages share
     * one header.
     */
    private static class PacketPagerAdapter extends FragmentStatePagerAdapter {

        private View header;

        public PacketPagerAdapter(FragmentManager fragmentManager, View header) {
            super(fragmentManager);
            this.header = header;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Typed as PersonalBaseFragment so either page can be returned; casts are needed to
            // call setHeaderView.
            PersonalBaseFragment fragment;
            if (position == 0) {
                fragment = new GoldRecordFragment();
                ((GoldRecordFragment) fragment).setHeaderView(header);
            } else {
                fragment = new IncomeFragment();
                ((IncomeFragment) fragment).setHeaderView(header);
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (position == 0 ? "金币" : "收入");
        }

        @Override
        public Parcelable saveState() {
            // Below API 17 no pager state is saved, so pages and their header link are rebuilt
            // through getItem on restore.
            return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? null : super.saveState());
        }

    }

}
