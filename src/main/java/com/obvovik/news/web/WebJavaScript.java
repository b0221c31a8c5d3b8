/*
 * Exposes app functions to page JavaScript through @JavascriptInterface methods: login state and
 * session data, navigation to news, video, invite and browser screens, launching other apps,
 * saving an image and sharing. Page calls do not arrive on the main thread. Every method that
 * works with UI therefore posts a Runnable to the activity supplied by the WebJsListener, while
 * the plain queries answer directly. The listener also supplies the current URL and title for
 * sharing, and it receives parsed link items; if it also implements TickListener, it gets video
 * time ticks. The three share entry points each build a Share object and pass it to the private
 * share dispatcher.
 */
package com.obvovik.news.web;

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
import com.obvovik.news.MyApp;
import com.obvovik.news.R;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.share.SharePlatform;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.util.log.LogUtil;
import com.brivonia.util.AppUtils;
import com.brivonia.util.BitmapUtils;
import com.brivonia.util.FileUtils;
import com.brivonia.util.UriUtils;
import com.obvovik.news.activity.InviteActivity;
import com.obvovik.news.libs.activity.TickListener;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.model.FeedItem;
import com.obvovik.news.libs.model.Share;
import com.obvovik.news.libs.utils.Navigator;
import com.obvovik.news.proguarded.KeepClass;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义WebView JS交互。
 */
public class WebJavaScript implements KeepClass {

    /**
     * Supplied by the hosting screen. getActivityInstance is called again on each use, and the
     * result is used both to reach the UI thread and as the context for navigation.
     */
    public interface WebJsListener {
        String getUrl();

        String getWebTitle();

        Activity getActivityInstance();

        void onJsLink(FeedItem jsLinkInfo);
    }

    private WebJsListener listener;
    private static final String TAG = "WebJavaScript";

    public WebJavaScript(WebJsListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public boolean isLogin() {
        return AccountHelper.isLoggedIn();
    }

    @JavascriptInterface
    public String accessToken() {
        // Reads the shared Session directly without restoring it first, unlike userId.
        return Session.token;
    }

    @JavascriptInterface
    public String userId() {
        // Restores the session before reading it, so the answer reflects stored login data.
        // Returns null when no user is set.
        AccountHelper.restoreSession();
        return Session.user != null ? Session.user.uid : null;
    }

    @JavascriptInterface
    public void toLogin() {
        final Activity activity = listener.getActivityInstance();
        // Page calls arrive off the main thread, so the login flow is started from a Runnable
        // posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountHelper.requireLogin(activity);
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        final Activity activity = listener.getActivityInstance();
        // Skips posting when the activity is already destroyed, so a late call from the page does
        // nothing.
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
        // Returns a constant true regardless of any state.
        return true;
    }

    @JavascriptInterface
    public void jumpInvitefriend() {
        final Activity activity = listener.getActivityInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventReporter.trackEvent(activity, "taskcenter_invite");
                Intent intent = new Intent(activity, InviteActivity.class);
                // Logged-in users open the invite screen directly with request code 1009. Everyone
                // else goes through AccountHelper.startWithLogin with request code 1001 and the
                // invite intent.
                if (AccountHelper.isLoggedIn()) {
                    activity.startActivityForResult(intent, 1009);
                } else {
                    AccountHelper.startWithLogin(activity, 1001, intent);
                }
            }
        });

    }

    @JavascriptInterface
    public void startVideo(final String json) {
        LogUtil.debug("stateVideo: " + json);
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A missing or zero time sends nothing. For example, {"time":15} calls
                    // onTick(15), but only when the listener is a TickListener.
                    long time = jsonObject.optLong("time", 0);
                    if (listener instanceof TickListener && time != 0) {
                        ((TickListener) listener).onTick(time);
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed, and no tick is sent.
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void startAppWithIdentifier(final String identifier) {
        final Activity activity = listener.getActivityInstance();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.launchApp(identifier, activity);
            }
        });
    }

    @JavascriptInterface
    public boolean isAppInstall(String bundle) {
        return AppUtils.isAvailable(bundle);
    }

    @JavascriptInterface
    public void gotoNewsDetailByNewsUrl(final String newsUrl, final String type) {
        // A null or empty URL is ignored without posting anything.
        if (!TextUtils.isEmpty(newsUrl)) {
            final Activity activity = listener.getActivityInstance();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Type "1" opens the news screen. Any other value, including null, opens the
                    // video screen.
                    if ("1".equals(type)) {
                        Navigator.openNews(activity, newsUrl);
                    } else {
                        Navigator.openVideo(activity, newsUrl);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void openUrlWithBrowser(final String url) {
        if (!TextUtils.isEmpty(url)) {
            listener.getActivityInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hands the URL to whatever app handles ACTION_VIEW for it, with no in-app
                    // WebView involved.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    listener.getActivityInstance().startActivity(intent);
                }
            });
        }
    }

    @JavascriptInterface
    public void cpulink(final String json) {
        LogUtil.debugWithTag("cpulink: " + json, TAG);
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // The whole parsed object goes to the FeedItem constructor, and the item goes
                    // to the listener. Malformed JSON is printed and dropped.
                    listener.onJsLink(new FeedItem(jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void gotoCustomerService(String url) {
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows a hint when none of the listed messenger packages is installed, but still
                // calls openQqGroup in either case. The url argument is not used.
                if (!AppUtils.anyAvailable("com.tencent.mobileqq",
                        "com.tencent.minihd.qq", "com.tencent.mobileqqi", "com.tencent.qqlite")) {
                    ToastUtil.showBottom("请安装手机QQ");
                }
                Navigator.openQqGroup(listener.getActivityInstance());
            }
        });
    }

    @JavascriptInterface
    public void justSaveImage(final String imageUrl) {
        Log.d(TAG, "justSaveImage: " + imageUrl);
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loads through the shared ImageLoader and reports results in the listener below.
                // Start and cancel are ignored, so a cancelled load shows no message.
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ToastUtil.showLong("保存失败");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Names the file with a timestamp and a .jpeg suffix in the external
                        // storage root, so repeated saves get separate files as long as their
                        // timestamps differ.
                        File file = new File(Environment.getExternalStorageDirectory(), FileUtils.getTimestamp() + ".jpeg");
                        if (BitmapUtils.saveBitmap(loadedImage, file)) {
                            ToastUtil.showLong("保存图片成功");
                            // Asks the media scanner to index the new file as image/jpeg so that
                            // other apps can find it. The callback only logs.
                            MediaScannerConnection.scanFile(MyApp.getContext(), new String[]{file.getPath()}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    LogUtil.info("there is a new jpg image file which has been scanned");
                                }
                            });
                        } else {
                            ToastUtil.showLong("保存失败");
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            }
        });
    }

    @JavascriptInterface
    public void share0(final String channel) {
        // Shares the page currently shown. The title and URL are read from the listener when the
        // Runnable runs, not when the page calls.
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share mShare = new Share();
                mShare.setTitle(listener.getWebTitle());
                mShare.setShareurl(listener.getUrl());
                // Copies the launcher icon to a PNG file so that it can be passed as a picture
                // path.
                File bitmapFile = UriUtils.saveResourceToFile(listener.getActivityInstance(), R.mipmap.ic_launcher, ".png");
                // If the icon file cannot be written, the share goes out without a picture.
                if (bitmapFile != null) {
                    mShare.setSharepic(Uri.fromFile(bitmapFile).getPath());
                }
                share(channel, mShare);
            }
        });
    }

    /**
     * Same as share0, except that the title and URL come from the page instead of the listener.
     */
    @JavascriptInterface
    public void share1(final String title, final String sharable, final String channel) {
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share mShare = new Share();
                mShare.setTitle(title);
                mShare.setShareurl(sharable);
                File bitmapFile = UriUtils.saveResourceToFile(listener.getActivityInstance(), R.mipmap.ic_launcher, ".png");
                if (bitmapFile != null) {
                    mShare.setSharepic(Uri.fromFile(bitmapFile).getPath());
                }
                share(channel, mShare);
            }
        });
    }

    /**
     * Takes every field from the page, and the sharepic string is set without any conversion to a
     * file.
     */
    @JavascriptInterface
    public void share2(final String title, final String sharable, final String sharepic, final String channel) {
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share mShare = new Share();
                mShare.setTitle(title);
                mShare.setShareurl(sharable);
                mShare.setSharepic(sharepic);
                share(channel, mShare);
            }
        });
    }

    /**
     * Maps the channel text to a platform: "0" uses SharePlatform.NONE, "1" uses WEIXIN and "2"
     * uses CIRCLE. For example, "2" parses to 2 and selects CIRCLE, while "3" parses but matches
     * no branch and shares nothing.
     */
    private void share(String type, Share share) {
        int channel;
        try {
            channel = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            // No channel number: nothing to share to, as with an unknown number.
            return;
        }
        if (channel == 0) {
            ShareHelper.startShareActivity(listener.getActivityInstance(), share, SharePlatform.NONE);
        } else if (channel == 1) {
            ShareHelper.startShareActivity(listener.getActivityInstance(), share, SharePlatform.WEIXIN);
        } else if (channel == 2) {
            ShareHelper.startShareActivity(listener.getActivityInstance(), share, SharePlatform.CIRCLE);
        }

    }
}
