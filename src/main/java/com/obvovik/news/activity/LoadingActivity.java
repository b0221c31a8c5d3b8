/*
 * Runs the launch screen. It sets up analytics, WebView debugging, the login session and WeChat,
 * requests the splash advert in the background, and starts ChannelLoadTask to fetch the channel
 * lists and feature switches one after another. Each result reaches the UI thread as a
 * ProgressEvent and is written to preferences or the channel cache. A failed step leads to
 * automatic retries or a dialog, and the final event picks the next screen: main, guide or advert.
 * The activity and the task share the retry counter, the stored dialog and the single running
 * task, and the task calls the activity's private members directly.
 */
package com.obvovik.news.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.ExtraInfo;
import android.app.AlertDialog;
import com.brivonia.app.stack.ActivityStack;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.event.EventBus;
import com.brivonia.app.event.EventMessage;
import com.brivonia.app.util.log.LogUtil;
import com.brivonia.exception.ApiException;
import com.brivonia.http.BlockingHttpClient;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.network.NetworkUtils;
import com.squareup.otto.Subscribe;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.obvovik.news.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.cache.Cache;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.utils.PointHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Counts automatic retries after failed loads; handleNetworkError raises it and sets it back
     * to 0 when it shows the retry dialog.
     */
    private int retryCount = 0;
    /**
     * Holds the action dialog only when it was shown while offline, so that onEventer can close it
     * and restart loading; other dialogs are not kept here.
     */
    private Dialog dialog = null;
    private ChannelLoadTask loadTask;
    private IWXAPI wxApi = null;
    /**
     * Used only for postDelayed retries; the callback returns false, so any message falls through
     * to the Handler's own handling.
     */
    private Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    /**
     * Storing the new intent lets onResume read push extras from the latest launch, not from the
     * intent that first created the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_loading, true);
        initAnalytics();

        // setWebContentsDebuggingEnabled exists from API 19, so it is called only above
        // JELLY_BEAN_MR2 (API 18), and it follows the logging switch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebView.setWebContentsDebuggingEnabled(LogUtil.isEnabled());
        }

        AccountHelper.restoreSession();
        initWeChat();
        loadAdvert();
        // Starts the channel, video-channel and switch requests. loadAdvert runs on its own, so
        // its result may or may not be stored before the task's final step reads "ad_falsh".
        startLoading(0);

        DeviceInfo.getPrefs().edit().putBoolean("message_refresh_timemillis", false).apply();
        DeviceInfo.getPrefs().edit().putBoolean("toast_net_is_not_wifi", true).apply();

        EventBus.getInstance().register(this);
    }

    private void initAnalytics() {
        String channel = DeviceInfo.getChannel();

        MobclickAgent.setDebugMode(LogUtil.isEnabled());
        // While logging is on, analytics reports the channel as "debug" instead of the
        // distribution channel. Capture of uncaught exceptions is turned on only when logging is
        // off.
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(
                this, "YOUR_UMENG_APP_KEY", LogUtil.isEnabled() ? "debug" : channel,
                MobclickAgent.EScenarioType.E_UM_NORMAL
        );
        MobclickAgent.startWithConfigure(config);
        MobclickAgent.setCatchUncaughtExceptions(!LogUtil.isEnabled());
    }

    /**
     * Runs when the user comes back, for example from the settings screen opened by the dialog.
     * Loading restarts if the network is up; otherwise the no-network dialog is shown again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (NetworkUtils.isNetworkAvailable(this)) {
            startLoading(0);
        } else {
            // The button checks connectivity again when tapped: if still offline it opens system
            // settings, and if online it restarts loading.
            showActionDialog(getString(R.string.notnettoast), "去设置", new Runnable() {
                @Override
                public void run() {
                    if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getInstance().getContext())) {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 2);
                    } else {
                        startLoading(0);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getIntent() != null) {
            Bundle param = getIntent().getExtras();

            if (param != null) {
                // Extras are checked in a fixed priority: "imagenews", then "videonews", then
                // "link". Only the first one present is saved, so an intent carrying both
                // imagenews and link records only the image news URL.
                String imageNewsUrl = param.getString("imagenews", null);

                if (imageNewsUrl != null) {
                    savePushTarget("imagenews", imageNewsUrl);
                } else {
                    String videoNewsUrl = param.getString("videonews", null);

                    if (videoNewsUrl != null) {
                        savePushTarget("videonews", videoNewsUrl);
                    } else {
                        String remoteUrl = param.getString("link", null);
                        if (remoteUrl != null) {
                            savePushTarget("link", remoteUrl);
                        }
                    }
                }


            }
        }
    }

    /**
     * Stores the target under "GOTO_PUSH" as JSON such as {"type":"videonews","url":<the extra's
     * value>}, then posts event type 1 code 101 so a subscriber can act on it. commit writes
     * synchronously, so the value is persisted before the event goes out.
     */
    private void savePushTarget(@NonNull String type, @NonNull String url) {
        String content = null;
        JSONObject param = new JSONObject();

        try {
            param.put("type", type);
            param.put("url", url);
            content = param.toString();

            DeviceInfo.getPrefs().edit().putString("GOTO_PUSH", content).commit();
            EventBus.getInstance().post(new EventMessage(1, 101));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Reacts only to event type 3 code 104, and only while a stored offline dialog is showing. It
     * closes that dialog and restarts loading if this activity is still alive.
     */
    @Subscribe
    public void onEventer(EventMessage event) {
        if (event.getType() == 3) {
            if (event.getCode() == 104) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;

                    if (!StatusBarUtil.isActivityDestroyed(LoadingActivity.this)) {
                        startLoading(0);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void initWeChat() {
        ExtraInfo ei = AppContextHolder.getInstance().getProvider().getWechatInfo();
        wxApi = WXAPIFactory.createWXAPI(this, ei.getId());
        wxApi.registerApp(ei.getId());
    }

    /**
     * At most one ChannelLoadTask runs at a time: calls are ignored while loadTask is set, until
     * onLoadFinished clears it. The thread-pool executor keeps the task from queuing behind other
     * AsyncTasks on the default serial executor.
     */
    private void startLoading(int step) {
        if (loadTask == null) {
            loadTask = new ChannelLoadTask(this, handler);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, step);
        }
    }

    private void clearLoadTask() {
        loadTask = null;
    }

    private void openAdvert() {
        startActivity(new Intent(this, AdvertActivity.class));
    }

    /**
     * A live MainActivity already on the stack is not started again; the account sync and finish
     * happen either way.
     */
    private void openMain() {
        Activity activity = ActivityStack.getInstance().findActivity(MainActivity.class);

        if (activity == null || StatusBarUtil.isActivityDestroyed(activity)) {
            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
        }

        AccountHelper.syncCyanAccount(LoadingActivity.this, null);
        finish();
    }

    /**
     * Replaces any earlier dialog. The positive button dismisses the dialog and runs actionTask;
     * "取消" dismisses it and closes the activity.
     */
    private void showActionDialog(String message, String action, final Runnable actionTask) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(action, (dialogInterface, which) -> {
            dialogInterface.dismiss();
            actionTask.run();
        });
        builder.setNegativeButton("取消", (dialogInterface, which) -> {
            dialogInterface.dismiss();
            finish();
        });

        // Only the offline dialog is kept in the field, which lets onEventer dismiss it and retry;
        // the online retry dialog is shown without being kept.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            dialog = builder.create();
            dialog.show();
        } else {
            dialog = null;
            builder.create().show();
        }
    }

    /**
     * Asks the server for the "hp_flash" advert without blocking. Its picture URL is kept under
     * "ad_falsh" for the screen choice and for AdvertActivity.
     */
    private void loadAdvert() {
        RequestParams params = new RequestParams();
        params.putString("position", "hp_flash");
        HttpClient.postSigned("/browser/getAdv", params, new ResponseCallback() {
            @Override
            public void onDataArray(JSONArray value) {
                super.onDataArray(value);
                // Uses the last element of the array. For an empty array the index is -1,
                // optJSONObject returns null, and the URL stored earlier stays as it was; an error
                // response also leaves it unchanged.
                JSONObject advert = value.optJSONObject(value.length() - 1);
                if (advert != null) {
                    String url = advert.optString("pic", "");
                    DeviceInfo.getPrefs().edit().putString("ad_falsh", url).apply();
                }
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
            }
        });

    }

    private void openGuide() {
        startActivity(new Intent(this, GuideActivity.class));
    }

    /**
     * One step result passed from the background thread to the UI thread. Types 1 to 3 name the
     * request and 99 marks that all three succeeded; data is the response, or null when the step
     * failed.
     */
    private static class ProgressEvent {
        int type;
        String key;
        Object data;

        public ProgressEvent(int type, String key, Object data) {
            this.type = type;
            this.key = key;
            this.data = data;
        }
    }

    /**
     * Holds a strong reference to the activity and uses its private members. It checks
     * isActivityDestroyed before navigating or showing dialogs.
     */
    private static class ChannelLoadTask extends AsyncTask<Integer, ProgressEvent, Void> {
        final Handler handler;
        final LoadingActivity activity;

        public ChannelLoadTask(LoadingActivity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        protected Void doInBackground(Integer... params) {
            return fetchData(params);
        }

        @Override
        protected void onProgressUpdate(ProgressEvent... values) {
            handleProgress(values);
        }

        @Override
        protected void onPostExecute(Void value) {
            onLoadFinished(value);
        }

        /**
         * Runs the three requests in order on this background thread, and after each success sends
         * its JSON out as a progress event. The first ApiException publishes that step with null
         * data and returns, so later requests are skipped and event 99 is never sent. Example: if
         * "news/getVideoChannelUrl" fails, the UI sees type 1 with data, then type 2 with null.
         */
        protected Void fetchData(Integer... params) {
            try {
                JSONObject serverChannels = BlockingHttpClient.requestJson(null, "news/getAllChannel");
                publishProgress(new ProgressEvent(1, null, serverChannels));
            } catch (ApiException e) {
                publishStep(1);
                return null;
            }

            try {
                JSONObject videoChannels = BlockingHttpClient.requestJson(null, "news/getVideoChannelUrl");
                publishProgress(new ProgressEvent(2, null, videoChannels));
            } catch (ApiException e) {
                publishStep(2);
                return null;
            }

            try {
                JSONObject switches = BlockingHttpClient.requestJson(null, "tool/moduleSwitch");
                publishProgress(new ProgressEvent(3, null, switches));
            } catch (ApiException e) {
                publishStep(3);
                return null;
            }

            publishProgress(new ProgressEvent(99, null, null));
            return null;
        }

        private void publishStep(int step) {
            ProgressEvent event = new ProgressEvent(step, null, null);
            publishProgress(event);
        }

        protected void handleProgress(ProgressEvent... result) {
            super.onProgressUpdate(result);

            // Runs on the UI thread. For types 1 to 3, null data means that request failed and
            // sends control to handleNetworkError.
            switch (result[0].type) {
                case 1: {
                    if (result[0].data == null) {
                        handleNetworkError();
                    } else {
                        // The whole server response is stored under "homechannels". The map built
                        // next indexes its selected and unselected channels by "chaid", and an
                        // unselected entry overwrites a selected one with the same id.
                        CacheHelper.saveToPreferences(AppContextHolder.getInstance().getContext(), "homechannels",
                                result[0].data.toString()
                        );

                        Map<String, JSONObject> mapping = new HashMap<>();

                        JSONObject newChannels = (JSONObject) result[0].data;
                        JSONArray selected = newChannels.optJSONArray("selected");
                        for (int i = 0; selected != null && i < selected.length(); i++) {
                            JSONObject channel = selected.optJSONObject(i);
                            String channelId = channel.optString("chaid", null);
                            mapping.put(channelId, channel);
                        }

                        JSONArray unchannels = newChannels.optJSONArray("unselected");
                        for (int i = 0; unchannels != null && i < unchannels.length(); i++) {
                            JSONObject channel = unchannels.optJSONObject(i);
                            String channelId = channel.optString("chaid", null);
                            mapping.put(channelId, channel);
                        }

                        Cache cache = CacheHelper.loadCache(
                                AppContextHolder.getInstance().getContext(),
                                "localchannels", 0L);
                        // Without a saved "localchannels" list there is nothing to reconcile, so
                        // only "homechannels" changes.
                        if (cache == null || TextUtils.isEmpty(cache.getCache())) {
                            // nothing to do
                        } else {
                            try {
                                // Merges the user's saved layout with the server list and writes
                                // it back, so the user's choices stay while the channel data comes
                                // from the server.
                                JSONObject oldChannels = new JSONObject(cache.getCache());
                                /*交集更新selected和unselected*/
                                mergeChannels(oldChannels, mapping);
                                CacheHelper.saveString("localchannels", oldChannels.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                }

                // Stores the whole video-channel response and, separately, its "url" field.
                case 2: {
                    if (result[0].data == null) {
                        handleNetworkError();
                    } else {
                        // 首页视频栏目缓存
                        DeviceInfo.getPrefs().edit().putString("home_video_channels",
                                result[0].data.toString()).apply();
                        // 视频页更多栏目链接缓存
                        DeviceInfo.getPrefs().edit().putString("video_channel_url",
                                ((JSONObject) result[0].data).optString("url", null)).apply();
                    }
                    break;
                }

                case 3: {
                    if (result[0].data == null) {
                        handleNetworkError();
                    } else {
                        JSONObject switches = (JSONObject) result[0].data;

                        // Each switch defaults to "1" when the server leaves it out, and is stored
                        // as a string.
                        DeviceInfo.getPrefs().edit().putString("switch_video",
                                switches.optString("video_channel", "1")).apply();
                        DeviceInfo.getPrefs().edit().putString("switch_point",
                                switches.optString("point", "1")).apply();
                        DeviceInfo.getPrefs().edit().putString("show_baidu_ad",
                                switches.optString("show_baidu_ad", "1")).apply();
                        DeviceInfo.getPrefs().edit().putString("switch_comment",
                                switches.optString("comment", "1")).apply();
                        DeviceInfo.getPrefs().edit().putString("switch_avatar",
                                switches.optString("avatar", "1")).apply();

                        // The message is cleared whenever the unlogin_action_success section is
                        // missing. show_per_times is written only when that section exists, and
                        // defaults to 0.
                        JSONObject other = switches.optJSONObject("other_data_needed_tobe_loaded");
                        if (other != null) {
                            JSONObject actionSuccess = other.optJSONObject("unlogin_action_success");
                            if (actionSuccess != null) {
                                DeviceInfo.getPrefs().edit().putString(
                                        "jinbi_show_message", actionSuccess.optString("show_message", null)).apply();
                                DeviceInfo.getPrefs().edit().putInt(
                                        "jinbi_show_per_times", actionSuccess.optInt("show_per_times", 0)).apply();
                            } else {
                                DeviceInfo.getPrefs().edit().putString("jinbi_show_message", null).apply();
                            }
                        } else {
                            DeviceInfo.getPrefs().edit().putString("jinbi_show_message", null).apply();
                        }
                    }
                    break;
                }

                case 99: {
                    // The user may have left the splash while the requests ran: then nothing opens.
                    if (StatusBarUtil.isActivityDestroyed(activity)) {
                        break;
                    }
                    // Picks the next screen after all three loads succeed. With the point switch
                    // off, main opens at once. With it on and "user_first_no_login" still false,
                    // the guide opens. Otherwise the advert screen opens when an advert URL is
                    // stored, or main when none is.
                    if (!PointHelper.isPointSwitchOn()) {
                        activity.openMain();
                    } else {
                        if (!DeviceInfo.getPrefs().getBoolean("user_first_no_login", false)) {
                            // 首次进入
                            activity.openGuide();
                            // openGuide and openAdvert only start the next screen, so the splash
                            // is finished here; openMain finishes on its own.
                            activity.finish();
                        } else {
                            // 非首次
                            if (TextUtils.isEmpty(DeviceInfo.getPrefs().getString("ad_falsh", ""))) {
                                // 没有广告页
                                activity.openMain();
                            } else {
                                // 有广告页
                                activity.openAdvert();
                                activity.finish();
                            }
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }

        /**
         * Runs after the last progress event, on success and on early failure alike. It clears
         * loadTask so that a later startLoading can create a new task.
         */
        protected void onLoadFinished(Void value) {
            super.onPostExecute(value);
            activity.clearLoadTask();
        }

        /**
         * Retry trace while online: failures with retryCount 0, 1 and 2 each schedule a new load
         * after 1.5 s and raise the count. The fourth failure finds 3 > 2, resets the count to 0
         * and shows the retry dialog instead. While offline the settings dialog is shown, and
         * nothing happens once the activity is destroyed.
         */
        private void handleNetworkError() {
            if (!StatusBarUtil.isActivityDestroyed(activity)) {
                if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getInstance().getContext())) {
                    activity.showActionDialog(activity.getString(R.string.notnettoast), "去设置", new Runnable() {
                        @Override
                        public void run() {
                            if (!NetworkUtils.isNetworkAvailable(AppContextHolder.getInstance().getContext())) {
                                activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 2);
                            } else {
                                activity.startLoading(0);
                            }
                        }
                    });
                } else if (activity.retryCount > 2) {
                    activity.retryCount = 0;
                    String retryTip = activity.getString(R.string.no_network_fail);
                    activity.showActionDialog(retryTip, "重试", new Runnable() {
                        @Override
                        public void run() {
                            activity.startLoading(0);
                        }
                    });
                } else {
                    // The delayed retry checks again that the activity is alive. onLoadFinished
                    // clears loadTask right after this failure event is handled, so startLoading
                    // can create a new task by then.
                    activity.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!StatusBarUtil.isActivityDestroyed(activity)) {
                                activity.startLoading(0);
                                activity.retryCount++;
                            }
                        }
                    }, 1500L);
                }
            }
        }

        /**
         * Reconciles the saved layout with the server list and rewrites localChannels in place,
         * emptying the map as it goes. Channels keep the user's side and order but take the
         * server's data, and they drop out if the server no longer has them. New server channels
         * are added to unselected in unspecified HashMap order. Example: saved selected [A, B] and
         * unselected [C], with server A, C, D, give selected [A] and unselected [C, D].
         */
        private void mergeChannels(JSONObject localChannels, Map<String, JSONObject> newChannelMapping) {
            JSONArray localSelected = localChannels.optJSONArray("selected");
            JSONArray unSelected = localChannels.optJSONArray("unselected");
            JSONArray newSelected = new JSONArray();
            JSONArray newUnselected = new JSONArray();

            for (int i = 0; localSelected != null && i < localSelected.length(); i++) {
                JSONObject localChannel = localSelected.optJSONObject(i);
                String channelId = localChannel.optString("chaid", null);
                if (newChannelMapping.containsKey(channelId)) {
                    newSelected.put(newChannelMapping.get(channelId));
                    newChannelMapping.remove(channelId);
                }
            }

            for (int i = 0; unSelected != null && i < unSelected.length(); i++) {
                JSONObject localChannel = unSelected.optJSONObject(i);
                String channelId = localChannel.optString("chaid", null);
                if (newChannelMapping.containsKey(channelId)) {
                    newUnselected.put(newChannelMapping.get(channelId));
                    newChannelMapping.remove(channelId);
                }
            }

            if (!newChannelMapping.isEmpty()) {
                Iterator<Map.Entry<String, JSONObject>> iterator = newChannelMapping.entrySet().iterator();
                while (iterator.hasNext()) {
                    newUnselected.put(iterator.next().getValue());
                    iterator.remove();
                }
            }

            try {
                localChannels.put("selected", newSelected);
                localChannels.put("unselected", newUnselected);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
