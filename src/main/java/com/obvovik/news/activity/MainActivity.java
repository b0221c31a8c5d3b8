/*
 * Hosts the app's bottom-tab screen: it keeps one TabFragment per tag in fragmentMap, shows the
 * chosen one and hides the rest inside R.id.content_frame, and lets TabBarController mirror the
 * selection and the red point. onCreate restores or defaults the current tab, may schedule an
 * update check and a first-run packet screen, and may request an insert ad. onResume and a bus
 * event both route a pending push target stored under "GOTO_PUSH" to a reader screen. The
 * @Subscribe methods only fire between the bus registration in onCreate and the unregistration in
 * onDestroy.
 */
package com.obvovik.news.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.brivonia.analytics.EventReporter;
import com.brivonia.app.event.EventBus;
import com.brivonia.app.event.EventMessage;
import com.brivonia.app.fragment.TabFragment;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.web.innerjs.JumpReadEvent;
import com.brivonia.date.DateUtil;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.squareup.otto.Subscribe;
import com.obvovik.news.R;
import com.obvovik.news.activity.home.HomeFragment;
import com.obvovik.news.libs.activity.VideoWebFragment;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.activity.home.PersonalFragment;
import com.obvovik.news.libs.activity.packet.PacketLauncher;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.insertscreen.InsertScreenFragment;
import com.obvovik.news.libs.insertscreen.InsertScreenInfo;
import com.obvovik.news.libs.update.UpdateChecker;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.PointHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements PersonalFragment.PersonalRefreshListener {

    private TabBarController tabBarController;
    /**
     * Tag to fragment. Keys come from getTagName() when fragments are re-attached and from the
     * requested tag in showTab, so both must agree or the same tab would be created twice.
     */
    private Map<String, TabFragment> fragmentMap = new HashMap<>();

    /**
     * Tag of the visible tab. It stays null until onCreate picks a saved value or falls back to
     * HomeFragment.TAG.
     */
    private String currentTab = null;

    private Handler handler = null;


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each added tab fragment is saved under its own tag so the fragment manager can hand the
        // same instance back after recreation, when onAttachFragment refills fragmentMap.
        for (String key : fragmentMap.keySet()) {
            TabFragment tabFragment = fragmentMap.get(key);
            if (tabFragment != null && tabFragment.isAdded()) {
                getSupportFragmentManager().putFragment(outState, key, tabFragment);
            }
        }
        // Read back in onCreate, where a non-null value skips the first-launch work (the tab
        // tracking event and the update check).
        outState.putString("current_tab",currentTab);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the newest one.
        setIntent(intent);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof TabFragment) {
            TabFragment tabFragment = (TabFragment) fragment;
            // Fragments recreated from saved state attach during super.onCreate, so fragmentMap is
            // already filled before showTab looks up the restored tab.
            fragmentMap.put(tabFragment.getTagName(), tabFragment);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setContentViewFlagged(R.layout.activity_main,true);
        tabBarController = new TabBarController(this);
        // Must follow setContentViewFlagged, because bindViews finds its views on the activity.
        tabBarController.bindViews(null);
        if (savedInstanceState != null && savedInstanceState.containsKey("current_tab")){
            currentTab = savedInstanceState.getString("current_tab");
        }
        // Runs on every create, including recreation; showInsertAd's own flag and daily check
        // limit how often it requests.
        showInsertAd();
        // Only a start without a saved tab tracks the first tab and may schedule the update check.
        if (currentTab == null) {
            currentTab = HomeFragment.TAG;
            EventReporter.trackEvent(this,"main_tab_1");
            if (UpdateChecker.isUpdateCheckDue()) {
                // The check runs 5000 ms later, and only if the activity has not been destroyed
                // meanwhile.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!StatusBarUtil.isActivityDestroyed(MainActivity.this)){
                            UpdateChecker.checkUpdate(MainActivity.this, false);
                        }
                    }
                },5000);
            }
        }
        showTab(currentTab);
        EventBus.getInstance().register(this);
        // First-run packet screen, opened 800 ms after create when the point switch is on. The
        // flag is written only after the screen opens, so a destroy within 800 ms leaves it for
        // the next create; once set, it also makes showInsertAd eligible.
        if (PointHelper.isPointSwitchOn() && !DeviceInfo.getPrefs().getBoolean("user_first_no_login", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!StatusBarUtil.isActivityDestroyed(MainActivity.this)) {
                        PacketLauncher.openUserPacket(MainActivity.this);
                        DeviceInfo.getPrefs().edit().putBoolean("user_first_no_login", true).apply();
                    }
                }
            },800);
        }

    }

    /**
     * Finds the tab in fragmentMap, then in the fragment manager by tag, and creates it only when
     * neither has it. An existing fragment hears onTabReselected if the tag equals currentTab,
     * else onTabSelected, before currentTab changes; a new one gets neither. Example: on home,
     * tapping home calls onTabReselected; the first tap on personal adds a new PersonalFragment
     * and hides home.
     */
    void showTab(String fragmentTag) {
        TabFragment fragment = fragmentMap.get(fragmentTag);
        if(fragment == null){
            fragment = (TabFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        }

        if(fragment != null) {
            if (fragmentTag.equals(currentTab)) {
                fragment.onTabReselected();
            } else {
                fragment.onTabSelected();
            }
        }

        // created is true when the fragment already existed and only needs show(); a new one is
        // added to content_frame under its tag so findFragmentByTag can find it later.
        boolean created = false;
        if(fragment == null){
            fragment = createTabFragment(fragmentTag);
            fragmentMap.put(fragmentTag, fragment);
        }else{
            created = true;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideOtherTabs(transaction, fragmentTag);
        if(created){
            transaction.show(fragment);
        }else {
            transaction.add(R.id.content_frame, fragment, fragmentTag);
        }
        currentTab = fragmentTag;






        // Allows a tab switch requested after onSaveInstanceState, such as one from a bus event,
        // to go through instead of throwing; the change may be lost if the activity is then
        // recreated.
        transaction.commitAllowingStateLoss();


        // update tab ui
        tabBarController.updateTabSelection(TabFragment.class.getCanonicalName());
        // This last call sets every button's selected state from fragmentTag, overriding the call
        // above.
        tabBarController.updateTabSelection(fragmentTag);
    }


    /**
     * Builds the fragment for one of three known tags and throws if its getTagName() differs from
     * that tag, keeping the fragmentMap keys from onAttachFragment and showTab in step. Any other
     * tag returns null.
     */
    private TabFragment createTabFragment(String tag){
        TabFragment fragment = null;
        if(tag.equals(HomeFragment.TAG)){
            fragment = new HomeFragment();
            if (!HomeFragment.TAG.equals(fragment.getTagName())){
                throw new RuntimeException("1)TAG不能为空;2)getTagName()必须返回TAG");
            }
        }else if(tag.equals(PersonalFragment.TAG)){
            fragment =new PersonalFragment();
            if (!PersonalFragment.TAG.equals(fragment.getTagName())){
                throw new RuntimeException("1)TAG不能为空;2)getTagName()必须返回TAG");
            }
        }else if(tag.equals(VideoWebFragment.CANONICAL_NAME)){
            fragment =new VideoWebFragment();
            if (!VideoWebFragment.CANONICAL_NAME.equals(fragment.getTagName())){
                throw new RuntimeException("1)TAG不能为空;2)getTagName()必须返回TAG");
            }
        }

        return fragment;
    }

    /**
     * Runs in the same transaction that shows the chosen tab, so after commit only that tab among
     * those in fragmentMap stays visible.
     */
    private void hideOtherTabs(FragmentTransaction transaction, String excludeTag) {
        for (String key : fragmentMap.keySet()) {
            TabFragment fragment = fragmentMap.get(key);
            if (fragment != null && !key.equals(excludeTag)) {
                transaction.hide(fragment);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Created on the first resume; until then onUserStateEvent ignores push events.
        if (handler == null) {
            handler = new Handler();
        }
        // A pending push target shows a cancelable loading dialog, which the runnable below
        // dismisses 800 ms later just before handling the push.
        if (!TextUtils.isEmpty(DeviceInfo.getPrefs().getString("GOTO_PUSH", null))) {
            progressDialog = ProgressDialog.show(this, "", "loading...", false, true);
        }
        // Posted on every resume; handleGotoPush does nothing when no target is stored.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!StatusBarUtil.isActivityDestroyed(MainActivity.this)) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    handleGotoPush();
                }
            }
        }, 800);

        // Asks the server whether unclaimed tasks exist to set the red point; failures stay silent
        // because shouldShowError returns false.
        HttpClient.postSigned("my/isThereUnGetTask", null, new ResponseCallback() {
                    @Override
                    protected boolean shouldShowError() {
                        return false;
                    }

                    @Override
                    public void onDataArray(JSONArray data) {
                        // Only the first element is read. "1" shows the red point; a missing element
                        // or value, or any other value, hides it.
                        boolean show = data.optJSONObject(0) != null && "1".equals(data.optJSONObject(0).optString("show_red_point", "0"));
                        showRedPoint(show);
                    }
                }
        );
    }

    @Subscribe
    public void onUserStateEvent(EventMessage msg) {
        // Only type 1 with code 101 triggers push handling, and only after the first onResume has
        // created handler; earlier events leave the target for onResume.
        if (msg.getType() == 1
                && msg.getCode() == 101
                && handler != null) {
            handleGotoPush();
        }

    }


    private void showInsertAd() {
        // Eligible only when the point switch is on and the first-run packet flag is set, and at
        // most once a day. The time is saved before the request, so a failed request still uses up
        // that day's chance.
        if (PointHelper.isPointSwitchOn() && DeviceInfo.getPrefs().getBoolean("user_first_no_login", false)) {
            if (DateUtil.isNotToday(DeviceInfo.getPrefs().getLong("show_last_chaping_ad_time", 0))) {
                long now = DateUtil.now();
                DeviceInfo.getPrefs().edit().putLong("show_last_chaping_ad_time", now).apply();
                RequestParams params = new RequestParams();

                params.putString("position", "hp_insert");

                HttpClient.postSigned("/browser/getAdv",
                        params,
                        new ResponseCallback() {
                            @Override
                            public void onDataArray(JSONArray adArray) {
                                super.onDataArray(adArray);
                                if (adArray.length() != 0) {
                                    // Picks one ad at random: with 3 ads, nextInt(3) yields 0, 1
                                    // or 2.
                                    int index = new Random().nextInt(adArray.length());
                                    JSONObject adObj = adArray.optJSONObject(index);
                                    InsertScreenInfo adInfo = new InsertScreenInfo(adObj);
                                    InsertScreenFragment frag = new InsertScreenFragment();
                                    Bundle args = new Bundle();
                                    args.putString("pic", adInfo.getPicUrl());
                                    args.putString("link", adInfo.getLink());
                                    frag.setArguments(args);
                                    // The answer may come after the state was saved (the app was left),
                                    // when show() would throw; the ad then shows on return.
                                    getSupportFragmentManager().beginTransaction().add(frag,
                                            InsertScreenFragment.class.getCanonicalName()).commitAllowingStateLoss();
                                }
                            }
                        });
            }
        }
    }

    private ProgressDialog progressDialog;

    /**
     * Consumes the pending target: the key is removed with a synchronous commit() before parsing,
     * so a malformed or URL-less target is dropped rather than retried. The JSON "type" picks the
     * screen, and an unknown type opens nothing.
     */
    private void handleGotoPush() {
        String pushTarget = DeviceInfo.getPrefs().getString("GOTO_PUSH", null);
        if (!TextUtils.isEmpty(pushTarget)) {
            DeviceInfo.getPrefs().edit().remove("GOTO_PUSH").commit();
            try {
                JSONObject jsonObject = new JSONObject(pushTarget);
                String type = jsonObject.optString("type", null);
                String jumpUrl = jsonObject.optString("url", null);
                if (TextUtils.isEmpty(jumpUrl)) {
                    Log.e("MainActivity", "launchJump url params is null");
                    return;
                }

                if ("imagenews".equals(type)) {
                    Navigator.openNews(this, jumpUrl);

                } else if ("videonews".equals(type)) {
                    Navigator.openVideo(this, jumpUrl);
                } else if ("link".equals(type)) {
                    Navigator.openWebPage(this, jumpUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Time of the last back press that showed the exit toast; 0 means none yet.
     */
    private long lastBackPressTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A second press within 1000 ms finishes the activity; otherwise the toast appears and
            // the time is recorded. Example: presses at 0 and 600 ms exit, while presses at 0 and
            // 1500 ms only restart the window. Back is always consumed here, so the default back
            // handling never runs.
            if (System.currentTimeMillis() - lastBackPressTime < 1000) {
                MainActivity.this.finish();
            } else {
                ToastUtil.showCenter("再按一次退出");
                lastBackPressTime = System.currentTimeMillis();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getInstance().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Subscribe
    public void onEvent(JumpReadEvent event) {
        // Any read-jump event switches to the home tab; showTab's commit tolerates a call that
        // comes after state was saved.
        showTab(HomeFragment.TAG);
    }

    @Override
    public void showRedPoint(boolean show) {
        // Called from onResume's task check and, as the PersonalRefreshListener method, by the
        // personal tab.
        tabBarController.setEsViewVisible(show);
    }
}
