/*
 * Bridges page JavaScript to native app features. Each @JavascriptInterface method here can be
 * called from the page and runs on a WebView background thread, not the UI thread. Queries such as
 * login state, token, user id, app info and install checks answer synchronously. Most methods that
 * open screens, finish, share or save post their work to the host activity with runOnUiThread. The
 * JsCallback listener is shared by all calls: it supplies the activity and the default share title
 * and URL, and it receives parsed feed items. The three share entry points each build a Share and
 * pass it to the private share method, which maps the type string to a platform.
 */
package com.brivonia.app.web.innerjs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.brivonia.app.AppContextHolder;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.event.EventBus;
import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.share.SharePlatform;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.util.log.LogUtil;
import com.brivonia.util.AppUtils;
import com.brivonia.util.BitmapUtils;
import com.brivonia.util.FileUtils;
import com.brivonia.util.UriUtils;
import com.brivonia.proguarded.KeepClass;
import com.umeng.analytics.MobclickAgent;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.ObjectCallback;
import com.obvovik.news.libs.activity.TickListener;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.invite.InviteLauncher;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.model.FeedItem;
import com.obvovik.news.libs.model.Share;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WebJavaScript implements KeepClass {

    private static final String TAG = "WebJavaScript";
    /**
     * Supplies the activity for every call and is used without a null check, so a null listener
     * makes the first bridge call throw a NullPointerException.
     */
    private JsCallback listener;

    public WebJavaScript(JsCallback listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public boolean isLogin() {
        // Answered directly on the bridge thread, since reading the login flag needs no UI work.
        return AccountHelper.isLoggedIn();
    }

    @JavascriptInterface
    public String accessToken() {
        // Hands the static session token to the page as it is, which is null when Session.token
        // has not been set.
        return Session.token;
    }

    @JavascriptInterface
    public String userId() {
        // AccountHelper.restoreSession runs before Session.user is read; if the user is still null
        // afterwards, the page receives null instead of a uid.
        AccountHelper.restoreSession();
        return Session.user != null ? Session.user.uid : null;
    }

    @JavascriptInterface
    public void readAward() {
        LogUtil.debug("readAward");
        final Activity activity = listener.getHostActivity();
        // Skipped when the activity is already destroyed, so no runnable is queued for a dead
        // screen; the null result is delivered only if the activity implements ObjectCallback.
        if (!StatusBarUtil.isActivityDestroyed(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof ObjectCallback) {
                        ((ObjectCallback) activity).onResult(null);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void toLogin() {
        final Activity activity = listener.getHostActivity();
        // requireLogin works with the activity, so it is posted to the UI thread rather than run
        // on the bridge thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.requireLogin(activity);
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        final Activity activity = listener.getHostActivity();
        if (!StatusBarUtil.isActivityDestroyed(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    @JavascriptInterface
    public boolean isToutiao() {
        // A constant true; nothing is checked.
        return true;
    }

    @JavascriptInterface
    public String getAppInfo() {
        // Builds a flat JSON object with four fixed keys: package_name, channel_code, app_version
        // and app_version_code. app_version_code is filled from DeviceInfo.getProtocolVersion, not
        // from the app version.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("package_name", AppUtils.getAppPackageName());
            jsonObject.put("channel_code", DeviceInfo.getChannel());
            jsonObject.put("app_version", DeviceInfo.getAppVersion());
            jsonObject.put("app_version_code", DeviceInfo.getProtocolVersion());
        } catch (JSONException e) {
            // The exception is only printed; the keys added before the failure are still returned,
            // so the page may receive a partial object.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @JavascriptInterface
    public void startAppWithIdentifier(final String identifier) {
        final Activity activity = listener.getHostActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's identifier string is passed unchanged to AppUtils.launchApp.
                AppUtils.launchApp(identifier, activity);
            }
        });
    }

    @JavascriptInterface
    public boolean isAppInstall(String packageName) {
        // Answered synchronously with the AppUtils availability check for the given package name.
        return AppUtils.isAvailable(packageName);
    }

    @JavascriptInterface
    public void openUrlWithBrowser(final String url) {
        // Null or empty URLs are ignored. Any other URL is parsed as given and opened through an
        // ACTION_VIEW intent, so the system chooses the app that handles it.
        if (!TextUtils.isEmpty(url)) {
            listener.getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    listener.getHostActivity().startActivity(intent);
                }
            });
        }
    }

    @JavascriptInterface
    public boolean isShowAds() {
        // Returns the ad flag from PointHelper directly.
        return PointHelper.isBaiduAdOn();
    }

    @JavascriptInterface
    public void jumpInvitefriend() {
        final Activity activity = listener.getHostActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The analytics event is logged before the invite screen is launched.
                MobclickAgent.onEvent(activity, "taskcenter_invite");
                InviteLauncher.start(activity);
            }
        });
    }

    @JavascriptInterface
    public void startVideo(final String json) {
        listener.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parses the page's JSON and reads time, defaulting to 0. For example,
                    // {"time":30} calls onTick(30), while {} or a zero time calls nothing, and
                    // malformed JSON is only printed.
                    JSONObject jsonObject = new JSONObject(json);
                    long time = jsonObject.optLong("time", 0L);
                    // The check is on the listener, not the activity, so ticks arrive only when
                    // the JsCallback object also implements TickListener.
                    if (listener instanceof TickListener) {
                        if (time != 0) {
                            ((TickListener) listener).onTick(time);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void gotoNewsDetailByNewsUrl(final String url, final String type) {
        if (!TextUtils.isEmpty(url)) {
            final Activity activity = listener.getHostActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only the exact string "1" opens a news page; any other type, including null,
                    // opens the video page.
                    if ("1".equals(type)) {
                        Navigator.openNews(activity, url);
                    } else {
                        Navigator.openVideo(activity, url);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void cpulink(final String json) {
        LogUtil.debugWithTag("cpulink: " + json, TAG);
        listener.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parsing and delivery both happen on the UI thread; if the JSON is malformed,
                    // the error is printed and onLinkReceived is not called.
                    FeedItem feedItem = new FeedItem(new JSONObject(json));
                    listener.onLinkReceived(feedItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void gotoCustomerService(final String service) {
        listener.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast appears when none of the four listed packages is installed, but
                // openQqGroup is still called afterwards in either case.
                if (!AppUtils.anyAvailable("com.tencent.mobileqq", "com.tencent.minihd.qq",
                        "com.tencent.mobileqqi", "com.tencent.qqlite")) {
                    ToastUtil.showCenter("请安装手机QQ");
                }
                Navigator.openQqGroup(listener.getHostActivity());
            }
        });
    }

    @JavascriptInterface
    public void justSaveImage(final String url) {
        Log.d(TAG, "justSaveImage: " + url);
        listener.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // loadImage is asynchronous and only the completion and failure callbacks act, so
                // a cancelled load ends with no toast.
                ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ToastUtil.showBottom("保存失败");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The file is written to the root of external storage and named by
                        // FileUtils.getTimestamp with a .jpeg suffix.
                        final File file = new File(Environment.getExternalStorageDirectory(),
                                FileUtils.getTimestamp() + ".jpeg");
                        if (BitmapUtils.saveBitmap(loadedImage, file)) {
                            ToastUtil.showBottom("保存图片成功");
                            // After a successful write, the file is handed to the media scanner
                            // with the image/jpeg type so media queries can find it; the scan
                            // callback only logs.
                            MediaScannerConnection.scanFile(AppContextHolder.getInstance().getContext(),
                                    new String[]{file.getPath()},
                                    new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                                        @Override
                                        public void onScanCompleted(String path, Uri uri) {
                                            LogUtil.error("there is a new jpg image file which has been scanned");
                                        }
                                    });
                        } else {
                            ToastUtil.showBottom("保存失败");
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        });
    }

    // Client与web的三种分享方式
    @JavascriptInterface
    public void share0(final String type) {
        listener.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The title and URL come from the listener, and the launcher icon is written to a
                // .png file to serve as the picture; if that file is null, the share goes out
                // without a picture.
                Share share = new Share();
                share.setTitle(listener.getShareTitle());
                share.setShareurl(listener.getShareUrl());
                File file = UriUtils.saveResourceToFile(listener.getHostActivity(), R.mipmap.ic_launcher, ".png");
                if (file != null) {
                    share.setSharepic(file.getPath());
                }
                share(type, share);
            }
        });
    }

    @JavascriptInterface
    public void share1(final String title, final String url, final String type) {
        listener.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share share = new Share();
                // Works like share0, except that the title and URL are supplied by the page.
                share.setTitle(title);
                share.setShareurl(url);
                File file = UriUtils.saveResourceToFile(listener.getHostActivity(), R.mipmap.ic_launcher, ".png");
                if (file != null) {
                    share.setSharepic(file.getPath());
                }
                share(type, share);
            }
        });
    }

    @JavascriptInterface
    public void share2(final String title, final String url, final String picPath, final String type) {
        listener.getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share share = new Share();
                share.setTitle(title);
                share.setShareurl(url);
                // The page's picture path is used as given, with no launcher-icon fallback and no
                // null check.
                share.setSharepic(picPath);
                share(type, share);
            }
        });
    }


    @JavascriptInterface
    public void jumpRead(){
        // Unlike the methods that post to the UI thread, this runs directly on the bridge thread;
        // the activity is asked to finish before JumpReadEvent is posted.
        listener.getHostActivity().finish();

        EventBus.getInstance().post(new JumpReadEvent());
    }

    @JavascriptInterface
    public void jumpInviteFriend(){
        // Like jumpPerfectData, this calls Navigator directly on the bridge thread, with no
        // destroyed-activity check.
        Navigator.openInvite(listener.getHostActivity());
    }

    @JavascriptInterface
    public void jumpPerfectData(){
        Navigator.openSettings(listener.getHostActivity());
    }

    /**
     * Maps the page's type string to a share platform and opens the share screen for the host
     * activity.
     */
    private void share(String type, Share share) {
        int typeInt;
        try {
            typeInt = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            // No channel number: nothing to share to, as with an unknown number.
            return;
        }
        // For example, "2" parses to 2 and opens CIRCLE, while numbers such as 3 or -1 parse but
        // match no branch, so nothing happens. A null type also ends in the catch, because
        // parseInt throws NumberFormatException for null.
        if (typeInt == 0) {
            ShareHelper.startShareActivity(listener.getHostActivity(), share, SharePlatform.NONE);
        } else if (typeInt == 1) {
            ShareHelper.startShareActivity(listener.getHostActivity(), share, SharePlatform.WEIXIN);
        } else if (typeInt == 2) {
            ShareHelper.startShareActivity(listener.getHostActivity(), share, SharePlatform.CIRCLE);
        }
    }
}
