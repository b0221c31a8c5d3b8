/*
 * Wallet screen with a header showing today's gold, total income and balance from Session.user,
 * and a three-page pager of gold records, income records and withdraw records. The gold, change
 * and withdraw text views act as tabs: a tap selects their page, a swipe updates their selected
 * state, and each page selection calls reload on the matching Reloadable fragment. onCreate builds
 * the views, restores the session and fills the header, and closes the screen when no one is
 * logged in. Results from started activities are forwarded to every fragment, and request code
 * 1005 also forces a fresh profile load. Other buttons open the withdraw page, the question dialog
 * or a rank web page.
 */
package com.obvovik.news.libs.activity.packet;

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

import com.brivonia.analytics.EventReporter;
import com.brivonia.app.page.Reloadable;
import com.brivonia.app.callback.Refreshable;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.http.HttpClient;
import com.brivonia.http.ResponseCallback;
import com.brivonia.util.AppContext;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.activity.home.PersonalBaseFragment;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.dialog.UserQuestionDialog;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/*
 * 钱包样式3 支持滑动
 */
public class Packet3Activity extends BaseActivity implements View.OnClickListener, Refreshable {


    /**
     * Header and tab views. initViews fills them, and refreshUserInfo and the tab handlers write
     * to them.
     */
    private TextView todayIncomeView, totalIncomeView, moneyView, cashView, goldView, changeView, userQuestionView;
    private ViewPager viewPager;
    private TextView withdrawView;
    private PacketPagerAdapter pagerAdapter;


    /**
     * Holds at most one rank progress dialog. requestRank and its onFinished both dismiss it and
     * set it back to null.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFlagged(R.layout.activity_packet3, false);
        setActionBarTitle("我的钱包");
        setDividerVisibility(View.GONE);
        setRightText("常见问题", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.trackEvent(Packet3Activity.this, "packet_question");

                // The host comes from the api.host system property, with a built-in default when
                // that property is not set.
                Navigator.openWebPage(Packet3Activity.this, System.getProperty("api.host", "http://api.portal.example") + "/more/faq");
            }
        });
        // Views must exist before refreshUserInfo writes the income texts. The session is restored first
        // so the login check in refreshUserInfo sees it. refreshUserInfo may finish the activity if no one is
        // logged in.
        initViews();
        AccountHelper.restoreSession();
        refreshUserInfo();
        // 刷新用户资料
        AccountHelper.refreshProfile(this);
    }


    private void initViews() {
        userQuestionView = (TextView) this.findViewById(R.id.user_question);
        todayIncomeView = (TextView) this.findViewById(R.id.today_income);
        totalIncomeView = (TextView) this.findViewById(R.id.total_income);
        moneyView = (TextView) this.findViewById(R.id.money);
        cashView = (TextView) this.findViewById(R.id.cash);

        goldView = (TextView) this.findViewById(R.id.gold);
        changeView = (TextView) this.findViewById(R.id.change);
        withdrawView = findView(R.id.withdraw);

        viewPager = (ViewPager) this.findViewById(R.id.viewPager);

        withdrawView.setOnClickListener(this);
        goldView.setOnClickListener(this);
        changeView.setOnClickListener(this);
        cashView.setOnClickListener(this);
        // Page 0 is shown first, so the gold tab starts selected.
        goldView.setSelected(true);
        this.findViewById(R.id.jumpQuestion).setOnClickListener(this);
        this.findViewById(R.id.user_question).setOnClickListener(this);

        // The adapter gets a null header, so each page fragment receives null through
        // setHeaderView or setRootView.
        pagerAdapter = new PacketPagerAdapter(this.getSupportFragmentManager(), null);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both neighbours of any page, so with three pages all page fragments
        // stay alive while swiping.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Repeats the tab selection that onClick makes, so a swipe and a tap leave the
                // same tab highlighted.
                goldView.setSelected(index == 0);
                changeView.setSelected(index == 1);
                withdrawView.setSelected(index == 2);

                // 当切换viewpager页面时，刷新对应的fragment
                FragmentManager fragmentManager = Packet3Activity.this.getSupportFragmentManager();
                if (fragmentManager != null) {
                    List<Fragment> fragments = fragmentManager.getFragments();
                    for (int i = 0; fragments != null && i < fragments.size(); i++) {
                        Fragment frag = fragments.get(i);
                        // The pager adds its pages in order, so page 0 maps to i = 0 and page 2
                        // to i = 2. This assumes the list holds only the pager's fragments.
                        if (frag instanceof Reloadable && i == index) {
                            ((Reloadable) frag).reload();
                        }
                    }
                }
            }
        });

        // The preference defaults to true, so the question dialog appears only on the first open.
        // The flag is cleared before the dialog shows, so the dialog does not return even if the
        // screen is left at once.
        if (DeviceInfo.getPrefs().getBoolean("user_first_open_packet", true)) {
            DeviceInfo.getPrefs().edit().putBoolean("user_first_open_packet", false).apply();

            UserQuestionDialog questionDialog = new UserQuestionDialog(Packet3Activity.this);
            questionDialog.setCanceledOnTouchOutside(false);
            // Neither a touch outside nor back closes this dialog, so it must be closed from its
            // own controls.
            questionDialog.setCancelable(false);
            questionDialog.show();
        }
    }


    // 请求用户排行
    private void requestRank() {
        EventReporter.trackEvent(this, "packet_rank");
        // Dismisses any dialog left from an earlier tap, so two dialogs never stack.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The dialog is cancelable, so back closes it while the request keeps running.
        progressDialog = ProgressDialog.show(this, "", "请稍等...", false, true);
        HttpClient.postSigned("my/getIncomRankUrl", null, new ResponseCallback() {
            @Override
            public void onDataObject(JSONObject data) {
                // A missing url becomes null through the fallback and reaches the same error toast
                // as an empty one.
                String url = data.optString("url", null);
                if (!TextUtils.isEmpty(url)) {
                    // The url is URL-decoded with the platform default charset before it is
                    // opened.
                    Navigator.openWebPage(Packet3Activity.this, URLDecoder.decode(url));
                } else {
                    ToastUtil.showCenter("服务器参数错误");
                }
            }

            @Override
            public boolean shouldIgnoreCode(int code) {
                // Every code passed here closes the wallet screen before false is returned.
                Packet3Activity.this.finish();
                return false;
            }

            @Override
            public void onFinished() {
                // Clears both the dialog and the field, so the next requestRank starts without a
                // leftover dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.user_question) {
            EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_", "center_task_wallet_rule");
            UserQuestionDialog questionDialog = new UserQuestionDialog(Packet3Activity.this);
            questionDialog.setCanceledOnTouchOutside(false);
            questionDialog.setCancelable(false);
            questionDialog.show();

        } else if (id == R.id.jumpQuestion) {
            requestRank();

        } else if (id == R.id.gold) {
            EventReporter.trackEvent(this, "packet_money");
            goldView.setSelected(true);
            changeView.setSelected(false);
            withdrawView.setSelected(false);
            // When the page actually changes, onPageSelected fires and sets the same tab selection
            // again.
            viewPager.setCurrentItem(0);

        } else if (id == R.id.change) {
            EventReporter.trackEvent(this, "packet_change");
            goldView.setSelected(false);
            changeView.setSelected(true);
            withdrawView.setSelected(false);
            viewPager.setCurrentItem(1);

        } else if (id == R.id.withdraw) {
            EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_", "center_wallet_withdraw_record");
            goldView.setSelected(false);
            changeView.setSelected(false);
            withdrawView.setSelected(true);
            viewPager.setCurrentItem(2);

        } else if (id == R.id.cash) {
            EventReporter.trackEvent(this, "packet_cash");
            // The cash button opens the withdraw page instead of switching tabs.
            Navigator.openMyWithdraw(this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1005) {
            // The stored refresh mark is cleared before refreshProfile, so the profile is fetched
            // again after a 1005 result.
            AccountHelper.clearRefreshMark("profile_refresh_timemillis");
            AccountHelper.refreshProfile(this);
        }

        // Every result, whatever its code, is passed on to all fragments. IncomeFragment relies on
        // this to handle 1005.
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }


    @Override
    public void refreshUserInfo() {
        // refreshUserInfo can be called from outside, so it does nothing once the activity is destroyed.
        if (StatusBarUtil.isActivityDestroyed(this)) {
            return;
        }
        // 登录
        if (!AccountHelper.isLoggedIn()) {
            ToastUtil.showBottom("请重新登录");
            finish();
            return;
        }

        // Example: with point 120, total_money 3.5 and money 1.2, the header reads "120金币", "3.5元"
        // and "1.2元". When Session.user is null, the texts keep their layout values.
        if (null != Session.user) {
            todayIncomeView.setText(Session.user.point + "金币");
            totalIncomeView.setText(Session.user.total_money + "元");
            moneyView.setText(Session.user.money + "元");
        }
    }


    /**
     * Creates a new fragment each time the pager asks for a position. FragmentStatePagerAdapter
     * saves the state of pages it removes.
     */
    private static class PacketPagerAdapter extends FragmentStatePagerAdapter {
        private View headerView;

        public PacketPagerAdapter(FragmentManager fm, View headerView) {
            super(fm);
            this.headerView = headerView;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            PersonalBaseFragment fragment;
            // Position 0 is gold, 1 is income, and any other position is withdraw records.
            // getCount limits the positions to 0 through 2.
            if (position == 0) {
                GoldRecordFragment goldFragment = new GoldRecordFragment();
                goldFragment.setHeaderView(headerView);
                fragment = goldFragment;
            } else if (position == 1) {
                IncomeFragment incomeFragment = new IncomeFragment();
                incomeFragment.setHeaderView(headerView);
                fragment = incomeFragment;
            } else {
                WithdrawRecordFragment withdrawFragment = new WithdrawRecordFragment();
                withdrawFragment.setRootView(headerView);
                fragment = withdrawFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles follow the same position order as getItem.
            return position == 0 ? "金币" : (position == 1 ? "收入" : "提现记录");
        }

        @Override
        public Parcelable saveState() {
            // Below Android 4.2 no pager state is saved, so pages are built fresh instead of being
            // restored.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? null : super.saveState();
        }
    }

}
