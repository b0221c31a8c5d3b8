package com.obvovik.news.web;

import android.app.Activity;
import android.content.Context;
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
import com.obvovik.news.analytics.Analytics;
import com.obvovik.news.activity.ArticleLauncher;
import com.obvovik.news.activity.InviteActivity;
import com.obvovik.news.activity.ActivityUtils;
import com.obvovik.news.activity.share.ShareCallbackHelper;
import com.obvovik.news.activity.share.ShareChannel;
import com.obvovik.news.data.UserSession;
import com.obvovik.news.utils.AccountUtils;
import com.obvovik.news.utils.AppInstallUtils;
import com.obvovik.news.utils.BitmapSaver;
import com.obvovik.news.utils.FileNameUtils;
import com.obvovik.news.utils.ShareFileUtils;
import com.obvovik.news.utils.ToastUtils;
import com.obvovik.news.utils.log.LogUtils;
import com.obvovik.news.model.JsLinkInfo;
import com.obvovik.news.model.Share;
import com.obvovik.news.proguarded.KeepClass;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义WebView JS交互。
 */
public class WebJavaScript implements KeepClass {

    public interface WebJsListener {
        String getUrl();

        String getWebTitle();

        Activity getActivityInstance();

        void onJsLink(JsLinkInfo jsLinkInfo);
    }

    private WebJsListener listener;
    private static final String TAG = "WebJavaScript";

    public WebJavaScript(WebJsListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public boolean isLogin() {
        return AccountUtils.isLogin();
    }

    @JavascriptInterface
    public String accessToken() {
        return UserSession.accessToken;
    }

    @JavascriptInterface
    public String userId() {
        AccountUtils.refreshUserInfo();
        return UserSession.userInfo != null ? UserSession.userInfo.uid : null;
    }

    @JavascriptInterface
    public void toLogin() {
        final Activity activity = listener.getActivityInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AccountUtils.login(activity);
            }
        });
    }

    @JavascriptInterface
    public void finish() {
        final Activity activity = listener.getActivityInstance();
        if (!ActivityUtils.isFinishing(activity)) {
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
        return true;
    }

    @JavascriptInterface
    public void jumpInvitefriend() {
        final Activity activity = listener.getActivityInstance();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Analytics.onEvent(activity, "taskcenter_invite");
                Intent intent = new Intent(activity, InviteActivity.class);
                if (AccountUtils.isLogin()) {
                    activity.startActivityForResult(intent, 1009);
                } else {
                    AccountUtils.loginForResult(activity, 1001, intent);
                }
            }
        });

    }

    @JavascriptInterface
    public void startVideo(final String json) {
        LogUtils.debug("stateVideo: " + json);
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    long time = jsonObject.optLong("time", 0);
                    if (listener instanceof VideoInfoListener && time != 0) {
                        ((VideoInfoListener) listener).onGetVideoInfor(time);
                    }
                } catch (JSONException e) {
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
                AppInstallUtils.launchApp(identifier, activity);
            }
        });
    }

    @JavascriptInterface
    public boolean isAppInstall(String bundle) {
        return AppInstallUtils.isInstalled(bundle);
    }

    @JavascriptInterface
    public void gotoNewsDetailByNewsUrl(final String newsUrl, final String type) {
        if (!TextUtils.isEmpty(newsUrl)) {
            final Activity activity = listener.getActivityInstance();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ("1".equals(type)) {
                        ArticleLauncher.openDetail((Context) activity, newsUrl);
                    } else {
                        ArticleLauncher.openNewsDetail(activity, newsUrl);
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
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    listener.getActivityInstance().startActivity(intent);
                }
            });
        }
    }

    @JavascriptInterface
    public void cpulink(final String json) {
        LogUtils.log(TAG, "cpulink: " + json);
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    listener.onJsLink(new JsLinkInfo(jsonObject));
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
                if (!AppInstallUtils.isAnyInstalled("com.tencent.mobileqq",
                        "com.tencent.minihd.qq", "com.tencent.mobileqqi", "com.tencent.qqlite")) {
                    ToastUtils.show("请安装手机QQ");
                }
                ActivityUtils.finishAll();
            }
        });
    }

    @JavascriptInterface
    public void justSaveImage(final String imageUrl) {
        Log.d(TAG, "justSaveImage: " + imageUrl);
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ToastUtils.showLong("保存失败");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        ToastUtils.showLong("保存图片成功");
                        File file = new File(Environment.getExternalStorageDirectory(), FileNameUtils.timestampName() + ".jpeg");
                        if (BitmapSaver.save(loadedImage, file)) {
                            MediaScannerConnection.scanFile(MyApp.getContext(), new String[]{file.getPath()}, new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    LogUtils.info("there is a new jpg image file which has been scanned");
                                }
                            });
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
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share mShare = new Share();
                mShare.setTitle(listener.getWebTitle());
                mShare.setShareurl(listener.getUrl());
                File bitmapFile = ShareFileUtils.createShareFile(listener.getActivityInstance(), R.mipmap.ic_launcher, ".png");
                if (bitmapFile != null) {
                    mShare.setSharepic(Uri.fromFile(bitmapFile).getPath());
                }
                share(channel, mShare);
            }
        });
    }

    @JavascriptInterface
    public void share1(final String title, final String sharable, final String channel) {
        listener.getActivityInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Share mShare = new Share();
                mShare.setTitle(title);
                mShare.setShareurl(sharable);
                File bitmapFile = ShareFileUtils.createShareFile(listener.getActivityInstance(), R.mipmap.ic_launcher, ".png");
                if (bitmapFile != null) {
                    mShare.setSharepic(Uri.fromFile(bitmapFile).getPath());
                }
                share(channel, mShare);
            }
        });
    }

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

    private void share(String type, Share share) {
        int channel = Integer.parseInt(type);
        if (channel == 0) {
            ShareCallbackHelper.share(listener.getActivityInstance(), share, ShareChannel.NONE);
        } else if (channel == 1) {
            ShareCallbackHelper.share(listener.getActivityInstance(), share, ShareChannel.WEIXIN);
        } else if (channel == 2) {
            ShareCallbackHelper.share(listener.getActivityInstance(), share, ShareChannel.CIRCLE);
        }

    }
}
