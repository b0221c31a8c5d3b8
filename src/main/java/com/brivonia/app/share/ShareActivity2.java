/*
 * An activity that shares a Share model, read from the launching intent, to QQ, Qzone, WeChat chat
 * or timeline, or Weibo. When the intent's platform extra picks a target, it shows a waiting
 * dialog and hands off to that SDK at once. Otherwise it shows a bottom panel whose buttons start
 * the same share paths. Remote images are fetched with ImageLoader before the WeChat or Weibo
 * message is built. Each SDK reports back through a listener, onActivityResult for QQ, or
 * onNewIntent and onResponse for Weibo, and those callbacks end in safeExit or finishSelf;
 * cancelJump dismisses the waiting dialog, including on every onPause.
 */
package com.brivonia.app.share;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.brivonia.app.AppContextHolder;
import com.brivonia.app.AppConfig;
import com.brivonia.app.event.EventBus;
import com.brivonia.app.stack.StatusBarUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.util.log.LogUtil;
import com.brivonia.util.UriUtils;
import com.brivonia.util.ImageOptionsHelper;
import com.brivonia.util.AppUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.AccessTokenKeeper;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.prefs.PreferenceStore;
import com.obvovik.news.libs.activity.base.BaseNewsBarActivity;
import com.obvovik.news.libs.model.Share;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse can deliver Weibo client results
 * to onResponse.
 */
public class ShareActivity2 extends BaseNewsBarActivity implements View.OnClickListener,IWeiboHandler.Response{
    private static final String TAG = "ShareActivity";
    private IWXAPI iwxapi;
    private Tencent mTencent;
    /**
     * Assigned only in initViews, so it stays null when a platform was preselected; finishSelf
     * uses that null to tell the two launch modes apart.
     */
    private View mShareContent;
    /**
     * Non-null only while the waiting dialog exists; onKeyDown uses it to decide whether back
     * dismisses the dialog or closes the activity.
     */
    private Dialog mJumpingDialog = null;

    private Share mShareModel; //分享所需要的model对象
    /**
     * Defaults to -1 when the extra is absent, which falls to the switch's default branch and
     * shows the panel.
     */
    private int platform;// 分享到哪里

    private IWeiboShareAPI mWeiboShareAPI; //微博分享API

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the early finish below, so the unregister in onDestroy stays
        // balanced even for a rejected model.
        EventBus.getInstance().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            mShareModel = (Share) intent.getSerializableExtra("shareModel");
            platform = intent.getIntExtra("platform", -1);
        }
        // A model needs at least one of title, share URL or summary; an image alone is not enough
        // to share. Returning here also skips all SDK setup.
        if (mShareModel == null || (TextUtils.isEmpty(mShareModel.getTitle()) && TextUtils.isEmpty(mShareModel.getShareurl()) && TextUtils.isEmpty(mShareModel.getSummary()))) {
            finish();
            return;
        }

        // All three SDK clients are created before the switch because every share method below
        // uses them unguarded.
        AppConfig config = AppContextHolder.getInstance().getProvider().getWeixinConfig();
        iwxapi = WXAPIFactory.createWXAPI(this, config.getAppId());
        iwxapi.registerApp(config.getAppId());

        mTencent = Tencent.createInstance(AppContextHolder.getInstance().getProvider().getQqConfig().getAppId(), getApplicationContext());

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ShareActivity2.this, AppContextHolder.getInstance().getProvider().getWeiboConfig().getAppId());
        mWeiboShareAPI.registerApp();
        // On recreation the launching intent may carry a Weibo result, so it is passed through to
        // onResponse.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), ShareActivity2.this);
        }

        // Values 0 to 4 go straight to QQ, Qzone, WeChat chat, WeChat timeline and Weibo. Any
        // other value, including the default -1, shows the panel instead.
        switch (platform) {
            case 0:
                showJumping("分享到QQ...");
                shareQQ();
                break;
            case 1:
                showJumping("分享到QQ空间...");
                shareQQZone();
                break;
            case 2:
                // The dialog is shown only when the WeChat package is reported available, because
                // share2Wx(Bitmap, boolean) otherwise just toasts and returns.
                if (AppUtils.isAvailable("com.tencent.mm")) {
                    showJumping("分享到微信...");
                }
                share2Wx(false);
                break;
            case 3:
                if (AppUtils.isAvailable("com.tencent.mm")) {
                    showJumping("分享到朋友圈...");
                }
                share2Wx(true);
                break;
            case 4:
                showJumping("分享到微博...");
                shareWeibo();
                break;
            default:
                setContentView(R.layout.activity_share);
                initViews();
                //在UI空闲时再播放分享面板从底部滑入的动画
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        mShareContent.setTranslationY(mShareContent.getHeight());
                        mShareContent.setVisibility(View.VISIBLE);
                        ObjectAnimator.ofFloat(mShareContent, "translationY", mShareContent.getHeight(), 0f).setDuration(350).start();
                        return false;
                    }
                });
                break;
        }
    }

    /**
     * 显示分享等待弹窗
     *
     * @param message 弹窗显示的文字
     */
    private void showJumping(String message) {
        // The dialog is created once and reused. It is cancelable, and a cancel or cancelJump nulls
        // it, so the next call creates a fresh one.
        if (mJumpingDialog == null) {
            mJumpingDialog = ProgressDialog.show(this, "", message, false, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mJumpingDialog = null;
                }
            });
        } else {
            mJumpingDialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, ShareActivity2.this);
    }

    /**
     * This must run after setContentView(R.layout.activity_share) and before the idle handler
     * reads mShareContent. The QQ, Qzone and Weibo buttons are made visible here, while the two
     * WeChat buttons keep the visibility set in the layout.
     */
    public void initViews() {
        mShareContent = findViewById(R.id.share_content);

        ((TextView) findViewById(R.id.title)).setText("分享到");
        findViewById(R.id.dialog_cancel).setOnClickListener(this);

        findViewById(R.id.share_circle).setOnClickListener(this);
        findViewById(R.id.share_wx).setOnClickListener(this);
        View qq = findViewById(R.id.share_qq);
        qq.setOnClickListener(this);
        qq.setVisibility(View.VISIBLE);
        View qzone = findViewById(R.id.share_zone);
        qzone.setOnClickListener(this);
        qzone.setVisibility(View.VISIBLE);
        View sina = findViewById(R.id.share_sina);
        sina.setOnClickListener(this);
        sina.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the dialog showing only dismisses the dialog, so a second press is needed to
        // close. Back without the dialog finishes the activity. The event is consumed in both
        // cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mJumpingDialog != null) {
                cancelJump();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving for an SDK client pauses this activity, so the dialog is gone on return. A back
        // press then finishes instead of only dismissing.
        cancelJump();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    public void cancelJump() {
        if (mJumpingDialog != null) {
            mJumpingDialog.dismiss();
            mJumpingDialog = null;
        }
    }

    /**
     * Only non-empty fields are put into the bundle. The image goes under imageLocalUrl or
     * imageUrl depending on UriUtils.isLocalFile. Every listener outcome ends in safeExit, but
     * ShareHelper.reportShareAction runs only on completion and only when the model asks for a
     * callback.
     */
    public void shareQQ() {
        final Bundle params = new Bundle();
        if (!TextUtils.isEmpty(mShareModel.getTitle())) {
            params.putString("title", mShareModel.getTitle());
        }
        if (!TextUtils.isEmpty(mShareModel.getShareurl())) {
            params.putString("targetUrl", mShareModel.getShareurl());
        }
        if (!TextUtils.isEmpty(mShareModel.getSharepic())) {
            if (UriUtils.isLocalFile(mShareModel.getSharepic())) {
                params.putString("imageLocalUrl", mShareModel.getSharepic());
            } else {
                params.putString("imageUrl", mShareModel.getSharepic());
            }
        }
        if (!TextUtils.isEmpty(mShareModel.getSummary())) {
            params.putString("summary", mShareModel.getSummary());
        }
        params.putString("appName", getString(R.string.app_name));
        // A final local copy lets the anonymous listener read the model's callback flag.
        final Share share = mShareModel;
        mTencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                LogUtil.debugWithTag("ShareEnum onComplete: " + o, TAG);
                if (share.isCallback()) {
                    ShareHelper.reportShareAction("share");
                }
                safeExit();
            }

            @Override
            public void onError(UiError uiError) {
                LogUtil.debugWithTag("ShareEnum onError: " + uiError.errorCode + " " + uiError.errorMessage + " " + uiError.errorDetail, TAG);
                safeExit();
            }

            @Override
            public void onCancel() {
                LogUtil.debugWithTag("ShareEnum onCancel: ", TAG);
                safeExit();
            }
        });
    }

    /**
     * Qzone takes image lists rather than one string. The list gets the picture only when it is a
     * local file or an http or https URL; otherwise no image key is set. Unlike QQ, its callbacks
     * use finishSelf, which leaves the panel open when the share was started from it.
     */
    @Deprecated
    public void shareQQZone() {
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(mShareModel.getTitle())) {
            params.putString("title", mShareModel.getTitle());
        }
        if (!TextUtils.isEmpty(mShareModel.getShareurl())) {
            params.putString("targetUrl", mShareModel.getShareurl());
        }

        ArrayList<String> imageUrls = new ArrayList<>();
        if (UriUtils.isLocalFile(mShareModel.getSharepic())) {
            imageUrls.add(mShareModel.getSharepic());
            params.putStringArrayList("imageLocalUrl", imageUrls);
        } else if (URLUtil.isNetworkUrl(mShareModel.getSharepic())) {
            imageUrls.add(mShareModel.getSharepic());
            params.putStringArrayList("imageUrl", imageUrls);
        }

        if (!TextUtils.isEmpty(mShareModel.getSummary())) {
            params.putString("summary", mShareModel.getSummary());
        }
        params.putString("appName", getString(R.string.app_name));
        final Share share = mShareModel;
        mTencent.shareToQzone(this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                LogUtil.debugWithTag("ShareEnum onComplete: " + o, TAG);
                if (share.isCallback()) {
                    ShareHelper.reportShareAction("share");
                }
                finishSelf();
            }

            @Override
            public void onError(UiError uiError) {
                LogUtil.debugWithTag("ShareEnum onError: " + uiError.errorCode + " " + uiError.errorMessage + " " + uiError.errorDetail, TAG);
                finishSelf();
            }

            @Override
            public void onCancel() {
                LogUtil.debugWithTag("ShareEnum onCancel: ", TAG);
                finishSelf();
            }
        });
    }

    /**
     * 分享到微信
     *
     * @param circlefriends true 表示为 朋友圈,false表示为 微信好友
     */
    public void share2Wx(final boolean circlefriends) {
        // This resolves the thumbnail before building the message. A network URL loads
        // asynchronously, and success continues on the listener callback. A local path is decoded
        // synchronously. A missing image leads to a share with no thumbnail, and a failed load or
        // decode ends with a toast and safeExit.
        if (URLUtil.isNetworkUrl(mShareModel.getSharepic())) {//如果图片为网络图片
            ImageLoader.getInstance().loadImage(mShareModel.getSharepic(), ImageOptionsHelper.createDefaultDisplayOptions(0), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    share2Wx(loadedImage, circlefriends);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ToastUtil.showBottom("分享不成功,原因:加载图片失败");
                    safeExit();
                }
            });
        } else {//如果不是网络图片
            final String sharepic = mShareModel.getSharepic();
            // For example, an empty sharepic, or a path that is not an existing regular file,
            // gives a null thumbnail rather than an error.
            if (TextUtils.isEmpty(sharepic) || !new File(sharepic).isFile()) {
                share2Wx(null, circlefriends);
            } else {
                Bitmap thumbBitmap = BitmapFactory.decodeFile(mShareModel.getSharepic());
                if (null == thumbBitmap) {
                    ToastUtil.showBottom("分享不成功,原因:加载图片失败");
                    safeExit();
                } else {
                    share2Wx(thumbBitmap, circlefriends);
                }
            }
        }
    }

    /**
     * When the WeChat package is not available, this toasts and returns without finishing, so the
     * panel or blank activity stays. After sendReq nothing here finishes the activity either, and
     * no WeChat result listener is registered in this class.
     */
    public void share2Wx(@Nullable Bitmap bm, boolean circle) {
        if (mShareModel == null) {
            ToastUtil.showBottom("分享参数错误,请重试");
            finish();
            return;
        }
        if (!AppUtils.isAvailable("com.tencent.mm")) {
            ToastUtil.showBottom("请安装微信后再分享哦");
            return;
        }
        // Saving the callback flag before sending is the only record this path keeps of it, since
        // no WeChat result is handled in this activity.
        PreferenceStore.getPreferences().edit().putBoolean("share_wx_point", mShareModel.isCallback()).apply();
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject(mShareModel.getShareurl());

        WXMediaMessage msg = new WXMediaMessage();
        if (bm != null) {
            msg.setThumbImage(bm);
        }
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        msg.title = mShareModel.getTitle();
        msg.mediaObject = webpage;
        msg.description = mShareModel.getSummary();
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds, as a string, labels the request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // true selects the timeline scene and false selects a one-to-one chat session.
        if (circle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // 调用api接口发送数据到微信
        iwxapi.sendReq(req);
    }

    /**
     * 分享到微博
     */
    public void shareWeibo() {
        // The image source is chosen in this order. An empty picture falls back to the decoded
        // launcher icon. A local file is decoded synchronously, and a failed decode yields null,
        // so no image object is attached. Anything else is loaded through ImageLoader.
        final Share share = mShareModel;
        if (TextUtils.isEmpty(share.getSharepic())) {//如果图片为空
            shareToWeibo(share, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        } else {//如果有图片对象
            if (UriUtils.isLocalFile(share.getSharepic())) {
                shareToWeibo(share, BitmapFactory.decodeFile(share.getSharepic()));
            } else {
                ImageLoader.getInstance().loadImage(share.getSharepic(), ImageOptionsHelper.createDisplayOptions(0, false), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        shareToWeibo(share, loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ToastUtil.showBottom("分享不成功,原因:加载图片失败");
                        safeExit();
                    }
                });
            }
        }
    }

    private void shareToWeibo(final Share share, @Nullable Bitmap bm) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(share.getTitle()) || !TextUtils.isEmpty(share.getSummary())) {
            TextObject text = new TextObject();
            text.text = "";
            if (!TextUtils.isEmpty(share.getTitle())) {
                text.text += share.getTitle();
            }
            text.text += share.getSummary() == null ? "" : share.getSummary();
            text.text += share.getShareurl() == null ? "" : share.getShareurl();
            text.title = share.getTitle();
            message.textObject = text;
        }
        if (bm != null) {
            ImageObject image = new ImageObject();
            image.setImageObject(bm);
            message.imageObject = image;
        }
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        // With the Weibo app installed, the result returns later through onNewIntent and
        // onResponse. Without it, the SDK is given AuthInfo from the app config and the stored
        // access token, or an empty token when none is stored, and the listener below receives the
        // outcome.
        if (AppUtils.isAvailable("com.sina.weibo")) {
            mWeiboShareAPI.sendRequest(ShareActivity2.this, request);
        } else {
            AppConfig config = AppContextHolder.getInstance().getProvider().getWeiboConfig();
            AuthInfo authInfo = new AuthInfo(this, config.getAppId(), config.getRedirectUrl(), config.getScope());
            Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.getToken();
            }
            mWeiboShareAPI.sendRequest(ShareActivity2.this, request, authInfo, token, new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException e) {
                    e.printStackTrace();
                    ToastUtil.showBottom("分享失败");
                    ShareActivity2.this.safeExit();
                }

                @Override
                public void onComplete(Bundle bundle) {
                    ToastUtil.showBottom("分享成功");
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    // The token from a successful share is stored so the next share without the
                    // client can reuse it.
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                    LogUtil.info("onAuthorizeComplete");
                    if (share.isCallback()) {
                        ShareHelper.reportShareAction("share");
                    }
                    ShareActivity2.this.safeExit();
                }

                @Override
                public void onCancel() {
                    ToastUtil.showBottom("取消分享");
                    ShareActivity2.this.safeExit();
                }
            });
        }
    }

    /**
     * The destroyed check keeps late callbacks from SDK listeners or ImageLoader from calling
     * finish on an activity that is already destroyed.
     */
    public void safeExit() {
        if (!StatusBarUtil.isActivityDestroyed(this)) {
            finish();
        }
    }

    /**
     * This finishes only when no panel was inflated, that is, when the activity was launched with
     * a preselected platform. From the panel, a Qzone result leaves the panel open for another
     * choice.
     */
    public void finishSelf() {
        if (!StatusBarUtil.isActivityDestroyed(this)) {
            if (null == mShareContent) {
                finish();
            }
        }
    }

    /**
     * The QQ SDK returns its results through this method. Tencent.onActivityResultData hands them
     * to a listener whose every outcome calls safeExit, including for Qzone shares started from
     * the panel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    safeExit();
                }

                @Override
                public void onError(UiError uiError) {
                    safeExit();
                }

                @Override
                public void onCancel() {
                    safeExit();
                }
            });
        }
    }

    /**
     * @param baseResponse 微博请求分享接口后会回调这
     *                     接收微博客户端返回的数据。
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        // Code 0 shows success and reports the share when the model asks for a callback. Code 1
        // shows cancelled, and code 2 shows the error code and message. Other codes, and a null
        // response, show nothing, but every path still ends in safeExit.
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case 0:
                    if (mShareModel != null && mShareModel.isCallback()) {
                        ShareHelper.reportShareAction("share");
                    }
                    ToastUtil.showBottom("分享成功");
                    break;
                case 1:
                    ToastUtil.showBottom("取消分享");
                    break;
                case 2:
                    ToastUtil.showBottom("分享失败,code:" + baseResponse.errCode + "," + baseResponse.errMsg);
                    break;
            }
        }
        safeExit();
    }


    @Override
    public void onClick(View v) {
        // These are the panel button handlers. Each share button logs an analytics event, except
        // Qzone, and then follows the same dialog and share calls as the matching preselected
        // platform in onCreate.
        int id = v.getId();
        if (id == R.id.dialog_cancel) {
            finish();
        } else if (id == R.id.share_qq) {
            MobclickAgent.onEvent(this, "share_qq");
            showJumping("分享到QQ...");
            shareQQ();
        } else if (id == R.id.share_zone) {
            showJumping("分享到QQ空间...");
            shareQQZone();
        } else if (id == R.id.share_circle) {
            MobclickAgent.onEvent(this, "share_circle");
            if (AppUtils.isAvailable("com.tencent.mm")) {
                showJumping("分享到朋友圈...");
            }
            share2Wx(true);
        } else if (id == R.id.share_wx) {
            MobclickAgent.onEvent(this, "share_weixin");
            if (AppUtils.isAvailable("com.tencent.mm")) {
                showJumping("分享到微信...");
            }
            share2Wx(false);
        } else if (id == R.id.share_sina) {
            MobclickAgent.onEvent(this, "share_weibo");
            showJumping("分享到微博...");
            shareWeibo();
        }
    }
}
