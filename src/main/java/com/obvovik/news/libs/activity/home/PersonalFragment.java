/*
 * Drives the personal-center tab: a header with the user's name, avatar, coins and cash, a banner
 * area, a horizontal row of task cards, a task red dot and a list of menu rows that open other
 * screens. onResume refreshes the header and notifications, then fetches the red-dot flag and the
 * task list. Banners load only through reload(). The fragment registers on the event bus in
 * onCreate and unregisters in onDestroy, so the @Subscribe handlers fire only between those calls.
 * A three-step guide overlay is tracked by preference flags: step one comes from a posted runnable
 * in onViewCreated, and steps two and three come from matching EventMessage posts. A single
 * countDownTimer field is cancelled on pause and before each task reload.
 */
package com.obvovik.news.libs.activity.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.event.EventBus;
import com.brivonia.app.event.EventMessage;
import com.brivonia.app.callback.Refreshable;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.view.TickTimer;
import com.brivonia.app.web.WebLauncher;
import com.brivonia.app.web.WebParams;
import com.brivonia.date.DateUtil;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.util.AppContext;
import com.brivonia.util.AppUtils;
import com.brivonia.util.ColorUtils;
import com.brivonia.util.ImageLoadHelper;
import com.brivonia.util.ImageOptionsHelper;
import com.squareup.otto.Subscribe;
import com.obvovik.news.libs.R;
import com.obvovik.news.activity.AboutActivity;
import com.obvovik.news.libs.activity.Collect2Activity;
import com.obvovik.news.libs.activity.HistoryActivity;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.account.LoginActivity;
import com.obvovik.news.libs.activity.account.personal.ReloadTasksEvent;
import com.obvovik.news.libs.activity.account.personal.SettingsActivity;
import com.obvovik.news.libs.activity.invite.InviteLauncher;
import com.obvovik.news.libs.activity.message.MessageActivity;
import com.obvovik.news.libs.activity.packet.PacketLauncher;
import com.obvovik.news.libs.activity.task.TaskItem;
import com.obvovik.news.libs.insertscreen.InsertScreenInfo;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.dialog.GuideTipDialog;
import com.obvovik.news.libs.dialog.TaskDialog;
import com.obvovik.news.libs.utils.BannerUtil;
import com.obvovik.news.libs.utils.BannerUtil.BannerAdapter;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.utils.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalFragment extends PersonalBaseFragment implements View.OnClickListener, Refreshable {
    /**
     * Also returned as the page name and available as a tag for callers.
     */
    public static final String TAG = PersonalFragment.class.getCanonicalName();

    private CircleImageView avatarView;
    private TextView usernameText, incomeText, cashText;
    private View messageIcon;
    private ProgressDialog loadingDialog = null;
    private RollPagerView bannerPager;
    private BannerAdapter bannerAdapter;
    private View questionItem;
    private View inviteItem; // 好友邀请
    private View messageItem;
    private View taskRedDot; // 活动任务红点提醒
    private View taskCenterItem, userMoneysItem;// 微任务//红包
    /**
     * Vertical offsets of the task-center, invite and packet rows, captured once after layout and
     * passed to GuideTipDialog so each guide step can point at its row.
     */
    private int taskCenterY;
    private int inviteY;
    private int moneysY;
    /**
     * Holds the timer of the most recently rendered type-3 task card; onPause and each task reload
     * cancel it and set it to null.
     */
    private TickTimer countDownTimer;
    private ImageView singleBanner;
    /**
     * Filled from the banner reply and read again by the single-banner click listener at click
     * time.
     */
    private List<InsertScreenInfo> banners = new ArrayList<>();
    private List<TaskItem> tasks = new ArrayList<>();
    private HorizontalScrollView taskListScroll;
    private LinearLayout taskContainer;

    @Override
    public String getPageName() {
        return TAG;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the stored session before the login checks that follow in this method.
        AccountHelper.restoreSession();

        singleBanner = findView(R.id.single_banner);
        bannerPager = findView(R.id.flipper);
        // The "center" argument is passed to the banner adapter together with the pager it drives.
        bannerAdapter = new BannerAdapter(bannerPager, "center");

        taskListScroll = (HorizontalScrollView) view.findViewById(R.id.news_per_tasklist);
        taskContainer = (LinearLayout) view.findViewById(R.id.news_per_tasks_ly);

        usernameText = (TextView) view.findViewById(R.id.username);
        avatarView = (CircleImageView) view.findViewById(R.id.userimg);
        incomeText = (TextView) view.findViewById(R.id.today_income);
        cashText = (TextView) view.findViewById(R.id.cash);
        messageIcon = view.findViewById(R.id.message_icon);
        userMoneysItem = view.findViewById(R.id.user_moneys);
        inviteItem = findView(R.id.invite_item);
        taskCenterItem = findView(R.id.news_per_taskcenter);
        questionItem = view.findViewById(R.id.p_question);
        messageItem = findView(R.id.message);
        taskRedDot = findView(R.id.task_red_dot);
        View collectItem = view.findViewById(R.id.p_collect);
        inviteItem.setOnClickListener(this);
        collectItem.setOnClickListener(this);

        view.findViewById(R.id.setting).setOnClickListener(this);
        messageItem.setOnClickListener(this);
        view.findViewById(R.id.p_history).setOnClickListener(this);
        view.findViewById(R.id.p_es).setOnClickListener(this);
        questionItem.setOnClickListener(this);
        view.findViewById(R.id.p_about).setOnClickListener(this);

        view.findViewById(R.id.p_editor).setOnClickListener(this);
        userMoneysItem.setOnClickListener(this);
        taskCenterItem.setOnClickListener(this);
        PointHelper.setPointVisibility(taskCenterItem);
        PointHelper.setPointVisibility(taskListScroll);
        PointHelper.setPointVisibility(inviteItem);
        PointHelper.setPointVisibility(userMoneysItem);
        PointHelper.setPointVisibility(questionItem);
        PointHelper.setPointVisibility(collectItem);
        PointHelper.setPointVisibility(messageItem);
        View cashItem = view.findViewById(R.id.p_cash);
        cashItem.setOnClickListener(this);
        PointHelper.setPointVisibility(cashItem);

        // INVISIBLE hides the avatar but keeps its space in the layout, so the header does not
        // shift.
        if (!PointHelper.isAvatarSwitchOn()) {
            avatarView.setVisibility(View.INVISIBLE);
        }
        //引导页面
        if (PointHelper.isPointSwitchOn()) {
            // The positions are read in a posted runnable rather than directly, so they are taken
            // after this callback returns and the rows have had a chance to be placed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    taskCenterY = (int) taskCenterItem.getY();
                    inviteY = (int) inviteItem.getY();
                    moneysY = (int) userMoneysItem.getY();

                    // Step one shows only once: it needs a logged-in user and an unset
                    // "guide_step_one" flag, and the flag is written straight after the dialog is
                    // shown.
                    if (!DeviceInfo.getPrefs().getBoolean("guide_step_one", false) && AccountHelper.isLoggedIn()) {
                        GuideTipDialog.newInstance(R.layout.fragment_guide_tip2, taskCenterY).show(getFragmentManager(), GuideTipDialog.class.getCanonicalName());
                        DeviceInfo.getPrefs().edit().putBoolean("guide_step_one", true).apply();
                    }
                }
            });
        }

    }
    /*************************** 登录和提现引导 start *************************************/
    @Subscribe
    public void onEvent(EventMessage message) {
        if(PointHelper.isPointSwitchOn()) {
            // Only an event with type 2 and code 111 advances the guide, and each such event shows
            // at most one dialog: step two if it has not been shown yet, otherwise step three.
            // Neither can appear before step one is recorded, and once all three flags are set
            // these events do nothing.
            if (message.getType() == 2 && message.getCode() == 111) {
                if (DeviceInfo.getPrefs().getBoolean("guide_step_one", false)) {
                    if (!DeviceInfo.getPrefs().getBoolean("guide_step_two", false) && AccountHelper.isLoggedIn()) {
                        GuideTipDialog.newInstance(R.layout.fragment_guide_tip3, inviteY).show(getFragmentManager(), GuideTipDialog.class.getCanonicalName());
                        DeviceInfo.getPrefs().edit().putBoolean("guide_step_two", true).apply();
                    } else if (!DeviceInfo.getPrefs().getBoolean("guide_step_three", false) && AccountHelper.isLoggedIn()) {
                        GuideTipDialog.newInstance(R.layout.fragment_guide_tip4, moneysY).show(getFragmentManager(), GuideTipDialog.class.getCanonicalName());
                        DeviceInfo.getPrefs().edit().putBoolean("guide_step_three", true).apply();
                    }
                }
            }
        }
    }
    /*************************** 登录和提现引导 end *************************************/

    @Subscribe
    public void onEvent(ReloadTasksEvent event) {
        // Refetches both the task cards and the red-dot flag, the same pair that onResume loads.
        loadTaskList();
        checkRedPoint();
    }

    // ===================================== 通过接口拉取广告 ======================================================

    /**
     * 个人中心广告位
     */
    private void loadBanners() {
        // Does nothing unless the point switch is on; the request asks for the "my_carousel"
        // position.
        if (PointHelper.isPointSwitchOn()) {
            RequestParams params = new RequestParams();
            params.putString("position", "my_carousel");

            HttpClient.postSigned("/browser/getAdv", params, new ResponseCallback() {
                @Override
                public void onDataArray(JSONArray data) {
                    super.onDataArray(data);

                    // An empty reply returns before clearing, so banners from an earlier load stay
                    // on screen.
                    if (data.length() == 0) return;

                    banners.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.optJSONObject(i);
                        banners.add(new InsertScreenInfo(object));
                    }

                    // Exactly one banner goes to the static image; two or more go to the rolling
                    // pager, which is also set visible.
                    if (banners.size() == 1) {
                        ViewUtils.setVisible(singleBanner, true);
                        ImageLoadHelper.loadErrorImage(getContext(), singleBanner, banners.get(0).getPicUrl());
                        singleBanner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EventReporter.trackNamedEvent(AppContext.getContext(), "1_2_0_", "center_ad_1");
                                // A banner with an empty link is still tracked on click but opens
                                // nothing.
                                if (!TextUtils.isEmpty(banners.get(0).getLink())) {
                                    WebParams webParams = new WebParams();
                                    webParams.setUrl(banners.get(0).getLink());
                                    WebLauncher.start(getContext(), webParams);
                                }
                            }
                        });
                    } else {
                        ViewUtils.setVisible(singleBanner, false);
                        ViewUtils.setVisible(bannerPager, true);
                        // The pager is set up again on every load before the adapter receives the
                        // new list.
                        BannerUtil.setupBanner(bannerPager, bannerAdapter, true);
                        bannerAdapter.setItems(banners);
                        bannerAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Subscribe
    public void onEvent(RefreshEvent event) {
        // Passes this fragment as the Refreshable, so the profile refresh reports back through
        // refreshUserInfo.
        AccountHelper.refreshProfile(this);
    }

    // ===================================== 生命周期管理 ===================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so bus events reach this fragment even
        // when its view is paused.
        EventBus.getInstance().register(this);
    }

    @Override
    public void reload() {
        refreshUserInfo();
        loadBanners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the pager and cancelling the countdown stop both from ticking while the tab is
        // hidden; onResume restarts the pager and loadTaskList builds a new timer.
        bannerPager.pause();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay is resumed only with more than one banner, matching the case where the pager
        // rather than the single image is shown.
        if (!bannerPager.isPlaying() && banners.size() > 1) bannerPager.resume();

        refreshUserInfo();

        AccountHelper.refreshProfile(this);
        // The callback checks isAdded before touching messageIcon, since it may run after the
        // fragment has left its activity; the icon shows only when the stored
        // "new_notification_num" is above zero.
        AccountHelper.refreshNotifications(new Refreshable() {
            @Override
            public void refreshUserInfo() {
                if (PersonalFragment.this.isAdded()) {
                    int count = DeviceInfo.getPrefs().getInt("new_notification_num", 0);
                    if (count > 0) messageIcon.setVisibility(View.VISIBLE);
                    else messageIcon.setVisibility(View.GONE);
                }
            }
        });

        checkRedPoint();
        loadTaskList();
    }

    private void checkRedPoint() {
        // Failures are silent. Only the first element is read, and a missing element or
        // show_red_point counts as "0", hiding the dot.
        HttpClient.postSigned("my/isThereUnGetTask", null, new ResponseCallback() {
            @Override
            protected boolean shouldShowError() {
                return false;
            }

            @Override
            public void onDataArray(JSONArray data) {
                JSONObject result = data.optJSONObject(0);
                if (isAdded()) {
                    boolean showRedPoint = result != null && "1".equals(result.optString("show_red_point", "0"));
                    ViewUtils.setVisible(taskRedDot, showRedPoint);

                    // The host activity, when it implements PersonalRefreshListener, gets the same
                    // flag so it can mirror the dot elsewhere.
                    if (getActivity() instanceof PersonalRefreshListener) {
                        ((PersonalRefreshListener) getActivity()).showRedPoint(showRedPoint);
                    }
                }
            }
        });
    }

    /**
     * 加载页面任务
     */
    private void loadTaskList() {
        // Called from onResume and from the ReloadTasksEvent event, so each reply replaces the
        // cards. Errors are not shown.
        RequestParams params = new RequestParams();
        // The task request always sends jump_to = 2.
        params.putInt("jump_to", 2);
        HttpClient.postSigned("my/getmytasklist", params, new ResponseCallback() {
            @Override
            protected boolean shouldShowError() {
                return false;
            }

            @Override
            public void onDataArray(JSONArray data) {
                // Cleared before adding so that repeated loads do not duplicate cards; the held
                // countdown stops with its card.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                taskContainer.removeAllViews();
                tasks.clear();

                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = data.optJSONObject(i);
                    tasks.add(new TaskItem(object));
                }
                renderTasks();
            }

            @Override
            public void onDataObject(JSONObject data) {
                super.onDataObject(data);
            }
        });
    }

    /**
     * Relies on taskContainer already being empty, which loadTaskList ensures before calling it.
     */
    private void renderTasks() {
        for (int i = 0; i < tasks.size(); i++) {
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly on the next line.
            View taskItem = LayoutInflater.from(getActivity()).inflate(R.layout.view_task_item, taskContainer, false);
            ImageView taskImage = (ImageView) taskItem.findViewById(R.id.image);
            TextView title = (TextView) taskItem.findViewById(R.id.title);
            final TextView showMessage = (TextView) taskItem.findViewById(R.id.news_per_task_read_content);
            taskContainer.addView(taskItem);

            final TaskItem task = tasks.get(i);
            ImageLoadHelper.loadSourceImage(getContext(), taskImage, task.getTaskImg());
            title.setText(task.getDisplayName());

            // Type 3 shows a live countdown, type 2 shows the server message, and any other type
            // shows progress as finished over target.
            if (task.getType() == 3) {
                // The timer runs for the task's remaining seconds and ticks each second; for
                // example 90 seconds gives 90000 ms, and a tick with 45000 ms left stores 45 and
                // shows it formatted.
                countDownTimer = new TickTimer(task.getSecondsToNextRound() * 1000, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        task.setSecondsToNextRound((int) millisUntilFinished / 1000);
                        showMessage.setText(DateUtil.formatCountdown(task.getSecondsToNextRound()));
                    }

                    @Override
                    public void onFinish() {
                        // When the countdown ends, the task is marked with status 2 and the card
                        // switches to the task's own message text.
                        task.setSecondsToNextRound(0);
                        task.setStatus(2);
                        showMessage.setText(task.getShowMessage());
                    }
                };
                countDownTimer.start();
            } else if (task.getType() == 2) {
                showMessage.setText(task.getShowMessage());
            } else {
                // For example finishNum 3 and targetNum 5 display as "3/5".
                String showMessageText = task.getFinishNum() + "/" + task.getTargetNum();
                showMessage.setText(showMessageText);
            }

            taskItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is tracked with the task's actId before the login check, so it is
                    // recorded for logged-out users too.
                    EventReporter.trackCategoryKeyValueEvent(AppContext.getContext(), "1_2_0_", "center_task_card", "title", task.getActId()+"");
                    // Logged-out users go to the login screen; logged-in users get the task
                    // dialog, which closes when touched outside.
                    if (!AccountHelper.isLoggedIn()) {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                    }else{
                        TaskDialog dialog = new TaskDialog(getContext(), task);
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the host activity to show or hide its own task red dot; called with the
     * server flag from checkRedPoint and with false when the task-center row is tapped.
     */
    public interface PersonalRefreshListener {
        void showRedPoint(boolean showRedPoint);
    }

    @Override
    public void refreshUserInfo() {
        // This fragment is also handed to AccountHelper as a Refreshable, so the guard returns
        // early when it is detached or its activity is destroyed.
        if (!isAdded() || StatusBarUtil.isActivityDestroyed(getActivity())) return;

        // Logged out, the header shows placeholders in the hint colour and the default avatar, and
        // the message icon is hidden.
        if (!AccountHelper.isLoggedIn()) {
            usernameText.setText("请登录");

            incomeText.setText("--");
            cashText.setText("--");
            incomeText.setTextColor(getActivity().getResources().getColor(R.color.input_hint));
            cashText.setTextColor(getActivity().getResources().getColor(R.color.input_hint));
            avatarView.setImageResource(R.mipmap.default_per_icon);
            messageIcon.setVisibility(View.GONE);
        } else {
            // Logged in, values come from Session.user; for example point 120 and money 3.5 show
            // as "120金币" and "3.5元" in red.
            ImageOptionsHelper.displayUserImage(Session.user.avatar, R.mipmap.default_per_icon, avatarView);
            usernameText.setText("hi " + Session.user.nickname);
            incomeText.setText(Session.user.point + "金币");
            cashText.setText(Session.user.money + "元");
            incomeText.setTextColor(ColorUtils.getColorValue(R.color.common_font_red));
            cashText.setTextColor(ColorUtils.getColorValue(R.color.common_font_red));
            int count = DeviceInfo.getPrefs().getInt("new_notification_num", 0);
            if (count > 0) messageIcon.setVisibility(View.VISIBLE);
            else messageIcon.setVisibility(View.GONE);
        }
    }

    private void openSettings() {
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        // Settings open only for logged-in users; otherwise AccountHelper.requireLogin is called
        // with the activity.
        if (AccountHelper.isLoggedIn()) startActivityForResult(intent, 101);
        else AccountHelper.requireLogin(getActivity());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        FragmentActivity context = getActivity();
        // Each branch first tracks a named event; most screens that need an account then check
        // login, use requireLogin when logged out, and open with a request code of 101, 102 or
        // 103.
        if (id == R.id.setting) {
            EventReporter.trackEvent(context, "personal_set");
            openSettings();
        } else if (id == R.id.p_editor) {
            // Opens the same settings screen with the same request code as openSettings, but
            // without tracking an event.
            Intent intent = new Intent(context, SettingsActivity.class);
            if (AccountHelper.isLoggedIn()) startActivityForResult(intent, 101);
            else AccountHelper.requireLogin(context);

        } else if (id == R.id.message) {
            EventReporter.trackEvent(context, "personal_message");
            Intent intent = new Intent(context, MessageActivity.class);
            if (AccountHelper.isLoggedIn()) startActivityForResult(intent, 102);
            else AccountHelper.requireLogin(context);

        } else if (id == R.id.p_collect) {
            EventReporter.trackEvent(context, "personal_collect");
            Intent intent = new Intent(context, Collect2Activity.class);
            if (AccountHelper.isLoggedIn()) startActivityForResult(intent, 103);
            else AccountHelper.requireLogin(context);

        } else if (id == R.id.p_cash) {
            EventReporter.trackEvent(context, "personal_cash");
            if (AccountHelper.isLoggedIn()) Navigator.openMyWithdraw(context);
            else AccountHelper.requireLogin(context);

        } else if (id == R.id.p_history) {
            // History and About open without a login check.
            EventReporter.trackEvent(context, "personal_history");
            Intent intent = new Intent(context, HistoryActivity.class);
            startActivity(intent);

        } else if (id == R.id.p_es) {
            // 点击客服栏，跳转到客服
            EventReporter.trackEvent(context, "personal_es");
            // The toast only warns when none of the four listed packages is installed; the group
            // page is opened in either case.
            if (!AppUtils.anyAvailable("com.tencent.mobileqq", "com.tencent.minihd.qq", "com.tencent.mobileqqi", "com.tencent.qqlite"))
                ToastUtil.showCenter("请安装手机QQ");
            Navigator.openQqGroup(context);

        } else if (id == R.id.p_question) {
            // 点击常见问题栏，跳转到问题列表
            EventReporter.trackEvent(context, "personal_question");
            // The FAQ address is the "api.host" system property, or a built-in default when it is
            // unset, with "/more/faq" appended.
            Navigator.openWebPage(context, System.getProperty("api.host", "http://api.portal.example") + "/more/faq");

        } else if (id == R.id.p_about) {
            EventReporter.trackEvent(context, "personal_about");
            Intent intent = new Intent(context, AboutActivity.class);
            startActivity(intent);

        } else if (id == R.id.invite_item) {
            //个人中心检查您的邀好友活动
            EventReporter.trackEvent(context, "personal_invite");
            InviteLauncher.start(context);

        } else if (id == R.id.user_moneys) {
            // 点击红包栏，跳转到红包界面
            EventReporter.trackEvent(context, "personal_packet");
            // The packet screen opens with request code 106 and no login check here.
            PacketLauncher.startPacketForResult(context, 106);

        } else if (id == R.id.news_per_taskcenter) {
            // Tapping the task center clears the host's red dot and the
            // "profile_refresh_timemillis" refresh mark before checking login.
            if (getActivity() instanceof PersonalRefreshListener)
                ((PersonalRefreshListener) getActivity()).showRedPoint(false);

            AccountHelper.clearRefreshMark("profile_refresh_timemillis");

            EventReporter.trackEvent(context, "personal_task_center");
            if (AccountHelper.isLoggedIn()) {

                // Any dialog still open from an earlier tap is dismissed first, so repeated taps
                // do not stack dialogs.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // The progress dialog can be cancelled by the user; onFinished dismisses it and
                // clears the field once the request completes.
                loadingDialog = ProgressDialog.show(getActivity(), "", "请稍等...", false, true);
                HttpClient.postSigned("my/getMyTaskCenterUrl", null, new ResponseCallback() {
                    @Override
                    public void onDataObject(JSONObject data) {
                        FragmentActivity activity = getActivity();
                        // The reply may arrive after the activity is gone, in which case nothing
                        // is opened.
                        if (StatusBarUtil.isActivityDestroyed(activity)) return;

                        // The url is URL-decoded before it is opened; a missing or empty url shows
                        // a server-parameter error toast instead.
                        String url = data.optString("url", null);
                        if (!TextUtils.isEmpty(url)) {
                            Navigator.openTaskWeb(activity, URLDecoder.decode(url));
                        } else ToastUtil.showCenter("服务器参数错误");
                    }

                    @Override
                    public void onFinished() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();
                    }
                });
            } else AccountHelper.requireLogin(context);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 refreshes the header here; onResume also refreshes it whenever
        // the fragment comes back.
        if (requestCode == 1001) refreshUserInfo();
    }
}
