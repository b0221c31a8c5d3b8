/*
 * Opens in-app screens: task, generic web, invite, settings, news, ad and video, passing the
 * target address as the "url" extra. openContent picks a screen from a feed item's type label.
 * openByUrl classifies a raw address, testing the narrower channel-detail rule first.
 * openMyWithdraw, openQqGroup and openTaskCenter each fetch a target address with a signed POST,
 * show a cancelable progress dialog while waiting, and dismiss it in onFinished. The two static
 * dialog fields let each flow keep one dialog, which is replaced when the flow is started again.
 */
package com.obvovik.news.libs.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.web.WebLauncher;
import com.brivonia.app.web.WebParams;
import com.brivonia.http.HttpClient;
import com.brivonia.http.ResponseCallback;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.news.AdWebActivity;
import com.obvovik.news.libs.activity.NewsVideoWebActivity;
import com.obvovik.news.libs.activity.NewsWebActivity;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.account.personal.SettingsActivity;
import com.obvovik.news.libs.activity.invite.NewInviteActivity;
import com.obvovik.news.libs.activity.task.TaskActivity;
import com.obvovik.news.libs.model.CollectItem;
import com.obvovik.news.libs.model.FeedItem;

import java.net.URLDecoder;

import org.json.JSONObject;

public class Navigator {
    /**
     * Holds the dialog for openMyWithdraw. Each new call dismisses the previous dialog before
     * showing its own, and onFinished clears the field.
     */
    private static ProgressDialog progressDialog;
    /**
     * Holds the dialog for openQqGroup and follows the same replace-then-clear pattern.
     */
    private static Dialog groupDialog;
    public static void openTaskWeb(Activity activity, String url) {
        WebParams params = new WebParams();
        params.setUrl(url);
        // TaskActivity is used as the web container instead of the default page that openWebPage
        // uses.
        WebLauncher.startWithClass(activity, params, TaskActivity.class);
    }
    public static void openWebPage(Activity activity, String url) {
        WebParams params = new WebParams();
        params.setUrl(url);
        WebLauncher.start(activity, params);
    }
    public static void openInvite(Context context){
        context.startActivity(new Intent(context, NewInviteActivity.class));
    }
    public static void openSettings(Context context){
        context.startActivity(new Intent(context, SettingsActivity.class));
    }
    public static void openNewsDetail(Context context, CollectItem newsItem){
        Intent intent = new Intent(context, NewsWebActivity.class);
        intent.putExtra("url", newsItem.getUrl());
        // Besides the address, the whole item is passed under "collectNews" so the detail screen
        // receives it too.
        intent.putExtra("collectNews", newsItem);
        context.startActivity(intent);
    }
    public static void openNews(Context context, String url) {
        Intent intent = new Intent(context, NewsWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    /**
     * Starts the same screen with the same extra as openNews.
     */
    public static void openNewsUrl(Context context, String url) {
        Intent intent = new Intent(context, NewsWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void openAd(Context context, String url) {
        Intent intent = new Intent(context, AdWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    public static void openVideo(Context context, String url){
        Intent intent = new Intent(context, NewsVideoWebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    public static void openMyWithdraw(final Activity activity) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = ProgressDialog.show(activity, "", "正在跳转...", false, true);

        HttpClient.postSigned("my/getMyWithdrawUrl", null, new ResponseCallback() {
            @Override
            public void onDataObject(JSONObject data) {
                // The refresh mark is cleared whenever data arrives, even if the activity is
                // already gone.
                AccountHelper.clearRefreshMark("profile_refresh_timemillis");
                // The response arrives asynchronously, so navigation is skipped if the calling
                // activity was destroyed in the meantime.
                if (!StatusBarUtil.isActivityDestroyed(activity)) {
                    // A missing key yields null, and the emptiness check below covers both null
                    // and "".
                    String url = data.optString("url", null);
                    if (!TextUtils.isEmpty(url)) {
                        // The server returns the address encoded. The one-argument decode uses the
                        // platform default charset.
                        openWebPage(activity, URLDecoder.decode(url));
                    }else {
                        ToastUtil.showCenter("服务器参数错误");
                    }
                }
            }

            @Override
            public void onFinished() {
                if (progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }

        });

    }

    /**
     * Matching is done as label.equals(type), so a null type falls to the final branch. COMPLAIN,
     * SOURCE, CHANNEL, LINK and unknown types open a generic web page. IMAGE and MUTIPLEIMAGES
     * open the news screen.
     */
    public static void openContent(Activity activity, FeedItem feedItem ){
        if (ContentType.AD.getLabel().equals(feedItem.getType())) {
            openAd(activity, feedItem.getUrl());
        }else if (ContentType.NEWS.getLabel().equals(feedItem.getType())) {
            openNews(activity, feedItem.getUrl());
        }else if (ContentType.VIDEO.getLabel().equals(feedItem.getType())) {
            openVideo(activity, feedItem.getUrl());
        }else if (ContentType.COMPLAIN.getLabel().equals(feedItem.getType())) {
            openWebPage(activity, feedItem.getUrl());
        }else if (ContentType.SOURCE.getLabel().equals(feedItem.getType())) {
            openWebPage(activity, feedItem.getUrl());
        }else if (ContentType.IMAGE.getLabel().equals(feedItem.getType())) {
            openNews(activity, feedItem.getUrl());
        }else if (ContentType.MUTIPLEIMAGES.getLabel().equals(feedItem.getType())) {
            openNewsUrl(activity, feedItem.getUrl());
        }
        else{
            openWebPage(activity, feedItem.getUrl());
        }
    }

    /**
     * The channel-detail test runs first because every address it accepts also passes isDetailUrl.
     * The reverse order would send video addresses to the news screen. Returns false when neither
     * matches, leaving the address to the caller.
     */
    public static boolean openByUrl(Activity activity, String url){
        if(isChannelDetailUrl(url)) {
            openContent(activity, new FeedItem(ContentType.VIDEO.getLabel(), url));
            return true;
        }else if (isDetailUrl(url)) {
            openContent(activity, new FeedItem(ContentType.NEWS.getLabel(), url));
            return true;
        }
        return false;
    }

    /**
     * 打开QQ群组
     */
    public static boolean openQqGroup(Activity activity){
        if (groupDialog != null) {
            groupDialog.dismiss();
            groupDialog = null;
        }
        groupDialog = ProgressDialog.show(activity, "", "正在跳转...", false, true);

        HttpClient.postSigned("tool/getQqGroupInfo", null, new ResponseCallback() {
            @Override
            public void onDataObject(JSONObject data) {
                // If "link" is missing, nothing opens, and the dialog is still dismissed in
                // onFinished.
                String link = data.optString("link", null);
                if (link != null) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(link));
                    try {
                        // NEW_TASK is required because the intent is started from an application
                        // context rather than an Activity.
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Failures such as having no app that handles the link are swallowed, so
                        // the tap silently does nothing.
                        AppContextHolder.getInstance().getContext().startActivity(intent);
                    } catch (Exception e) {
                    }

                }
            }

            @Override
            public void onFinished() {
                if (groupDialog != null){
                    groupDialog.dismiss();
                    groupDialog = null;
                }
            }

        });
        // Returns true as soon as the request is sent, whatever its outcome.
        return true;


    }
    //频道首页URL判断
    public static boolean isChannelUrl(String url) {
        // Accepts only http or https addresses on the fixed host whose path ends with
        // "/BAIDU_CPU_APP_ID". For example, ".../BAIDU_CPU_APP_ID" passes, but
        // ".../BAIDU_CPU_APP_ID/detail/1" fails.
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if ("cpu.baidu.com".equals(host)) {
                String path = uri.getPath();
                if (null != path && path.endsWith("/BAIDU_CPU_APP_ID")) {
                    return true;
                }
            }
        }
        return false;
    }

    //新闻详情URL判断
    public static boolean isDetailUrl(String url){
        // The path only has to contain "/BAIDU_CPU_APP_ID/detail/" somewhere, so any deeper detail
        // path on that host matches.
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if ("cpu.baidu.com".equals(host)) {
                String path = uri.getPath();
                if (null != path && path.contains("/BAIDU_CPU_APP_ID/detail/")) {
                    return true;
                }
            }
        }
        return false;
    }

    //频道详情URL判断
    public static boolean isChannelDetailUrl(String url) {
        if (!TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if ("cpu.baidu.com".equals(host)) {
                String path = uri.getPath();
                if (null != path && path.contains("/BAIDU_CPU_APP_ID/detail/")) {
                    // If "video_channel_url" was never stored, no address counts as a channel
                    // detail. The prefix test runs on the full address, so scheme and host must
                    // match as well.
                    String channelUrl = DeviceInfo.getPrefs().getString("video_channel_url",null);
                    if (null != channelUrl && url.startsWith(channelUrl)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void openTaskCenter(final Activity activity) {
        // Unlike openMyWithdraw, this clears the mark before the request, so it happens even when
        // the request fails.
        AccountHelper.clearRefreshMark("profile_refresh_timemillis");
        // The dialog sits in a one-element array so the anonymous callback can reference it and
        // null it out.
        final ProgressDialog[] dialogs = {ProgressDialog.show(activity, "", "请稍等...", false, true)};
        HttpClient.postSigned("my/getMyTaskCenterUrl", null, new ResponseCallback() {
            @Override
            public void onDataObject(JSONObject data) {
                if (!StatusBarUtil.isActivityDestroyed(activity)) {
                    String url = data.optString("url", null);
                    if(!TextUtils.isEmpty(url)){
                        openTaskWeb(activity,URLDecoder.decode(url));
                    }else{
                        ToastUtil.showCenter("服务器参数错误");
                    }

                }
            }

            @Override
            public void onFinished() {
                // Dismisses only this call's own dialog, so overlapping calls do not close each
                // other's dialogs.
                dialogs[0].dismiss();
                dialogs[0] = null;
            }

            @Override
            public void onError() {
                super.onError();
            }
        });
    }
}
