/*
 * Shows a share sheet or, when the launching intent names a platform, shares a Share model
 * straight to QQ, Qzone, WeChat chat or timeline, or Weibo. onCreate reads the model and the
 * platform index from the intent and creates the three SDK clients before it dispatches. Each
 * platform path builds its request from the same model fields, first turning the share picture
 * into a Bitmap where the SDK needs one. Results come back through listener callbacks,
 * onActivityResult, and onNewIntent or onResponse for Weibo, and most of them end in safeExit or
 * finishSelf. mShareContent is non-null only when the sheet layout was inflated, and finish,
 * finishSelf and the missing-WeChat branch use that to tell sheet mode from direct mode.
 */
package com.obvovik.news.activity.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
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
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActivity;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.stack.ActivityStack;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.util.AppUtils;
import com.brivonia.util.ImageOptionsHelper;
import com.brivonia.util.UriUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.model.Share;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.util.log.LogUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 弹出的样式
 */
public class ShareActivity2 extends BaseActivity implements View.OnClickListener,
        IWeiboHandler.Response {


    /**
     * Log tag for the QQ and Qzone listener messages.
     */
    private static final String TAG = "ShareActivity";


    /**
     * Created in onCreate after the model check, so it stays null when onCreate finishes early;
     * onActivityResult tests for that.
     */
    private Tencent mTencent;
    private IWXAPI iwxapi;
    private IWeiboShareAPI mWeiboShareAPI;
    /**
     * Set only by initViews, so it stays null in every direct-share mode; finish and finishSelf
     * branch on that.
     */
    private View mShareContent;

    private Share mShareModel;
    /**
     * -1 when the intent has no "platform" extra, which leads to the default branch that shows the
     * sheet.
     */
    private int platform=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy; this runs even when the model check below
        // finishes at once.
        ActivityStack.getInstance().addActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            mShareModel = (Share) intent.getSerializableExtra("shareModel");
            platform = intent.getIntExtra("platform",-1);

        }
        //如果model 为空时 返回
        if (mShareModel == null ||(TextUtils.isEmpty(mShareModel.getTitle())
                && TextUtils.isEmpty(mShareModel.getShareurl())&&TextUtils.isEmpty(mShareModel.getSummary()))) {
            // The model needs at least one of title, share URL or summary; one carrying only a
            // picture finishes here, before any SDK client exists.
            finish();
            return;
        }
        // The WeChat client must be created and registered before share2Wx(Bitmap, boolean) calls
        // sendReq.
        iwxapi = WXAPIFactory.createWXAPI(ShareActivity2.this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");

        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // Weibo must be registered before sendRequest or handleWeiboResponse is used.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(ShareActivity2.this, "YOUR_WEIBO_APP_KEY");
        mWeiboShareAPI.registerApp();

        // On recreation, the intent may carry a Weibo result, which handleWeiboResponse passes to
        // onResponse.
        if (savedInstanceState != null) {
            mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        // 0 QQ, 1 Qzone, 2 WeChat chat, 3 WeChat timeline, 4 Weibo; any other value, such as the
        // default -1, shows the sheet. The direct cases never call setContentView, so
        // mShareContent stays null for them.
        switch (platform){

            case 0:
                shareQQ();
                break;
            case 1:
                shareQQZone();
                break;

            case 2:
                share2Wx(false);
                break;
            case 3:
                share2Wx(true);
                break;
            case 4:
                shareWeibo();
                break;
            default:
                // Set before the layout so the sheet slides in from the bottom; finish plays the
                // matching exit.
                overridePendingTransition(R.anim.slide_bottom_in2, R.anim.slide_bottom_out2);
                setContentView(R.layout.activity_share);
                initViews();
                break;
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo can also return its result as a new intent to this live activity; this routes it
        // to onResponse.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    /**
     * Wires every sheet button to onClick and forces the QQ, Qzone and Weibo entries visible.
     */
    public void initViews() {
        mShareContent = findViewById(R.id.share_content);

        ((TextView) findViewById(R.id.title)).setText("分享到");
        findViewById(R.id.dialog_cancel).setOnClickListener(this);

        findViewById(R.id.share_circle).setOnClickListener(this);
        findViewById(R.id.share_wx).setOnClickListener(this);
        View qqView = findViewById(R.id.share_qq);
        qqView.setOnClickListener(this);
        qqView.setVisibility(View.VISIBLE);
        View zoneView = findViewById(R.id.share_zone);
        zoneView.setOnClickListener(this);
        zoneView.setVisibility(View.VISIBLE);
        View sinaView = findViewById(R.id.share_sina);
        sinaView.setOnClickListener(this);
        sinaView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }


    /**
     * Adds only the non-empty model fields, picks the local or remote image key by whether the
     * picture is a local file, and always adds the app name. Every outcome of the QQ listener ends
     * in safeExit, which closes the sheet too.
     */
    public void shareQQ() {
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(mShareModel.getTitle())) {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, mShareModel.getTitle());
        }

        if (!TextUtils.isEmpty(mShareModel.getShareurl())) {
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareModel.getShareurl());
        }

        if (!TextUtils.isEmpty(mShareModel.getSharepic())) {
            if (UriUtils.isLocalFile(mShareModel.getSharepic())) {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, mShareModel.getSharepic());
            } else {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareModel.getSharepic());
            }
        }

        if (!TextUtils.isEmpty(mShareModel.getSummary())) {
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareModel.getSummary());
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        // The listener reads the callback flag from this captured reference to decide whether to
        // report the share.
        final Share share =mShareModel;
        mTencent.shareToQQ(ShareActivity2.this, params, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                LogUtil.debugWithTag("ShareEnum onComplete: " + o, TAG);
                if(share.isCallback()){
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

    @Deprecated
    public void shareQQZone() {
        Bundle params = new Bundle();
        if (!TextUtils.isEmpty(mShareModel.getTitle())) {
            params.putString(QzoneShare.SHARE_TO_QZONE_TITLE, mShareModel.getTitle());
        }
        if (!TextUtils.isEmpty(mShareModel.getShareurl())) {
            params.putString(QzoneShare.SHARE_TO_QZONE_TARGET_URL, mShareModel.getShareurl());
        }
        ArrayList<String> imgUrls = new ArrayList<>();
        if (UriUtils.isLocalFile(mShareModel.getSharepic())) {
            imgUrls.add( mShareModel.getSharepic());
            params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrls);
        } else if (URLUtil.isNetworkUrl(mShareModel.getSharepic())) {
            imgUrls.add(mShareModel.getSharepic());
            params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_IMAGE_URL, imgUrls);
        }

        if (!TextUtils.isEmpty(mShareModel.getSummary())) {
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareModel.getSummary());
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        final Share share =mShareModel;
        mTencent.shareToQzone(ShareActivity2.this,params,new IUiListener() {
            @Override
            public void onComplete(Object o) {
                LogUtil.debugWithTag("ShareEnum onComplete: " + o, TAG);
                if(share.isCallback()){
                    ShareHelper.reportShareAction("share");
                }
                // finishSelf, unlike safeExit, closes only in direct mode, so after a Qzone share
                // from the sheet the sheet stays open.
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
     * Turns the share picture into a Bitmap, then hands it to the overload. A network URL loads
     * asynchronously through ImageLoader. Any other value must name an existing regular file that
     * decodes. An empty, missing or undecodable path toasts and exits, so a WeChat share never
     * goes out without a picture.
     */
    public void share2Wx(final boolean toCircle) {
        if (URLUtil.isNetworkUrl(mShareModel.getSharepic())) {
            ImageLoader.getInstance().loadImage(mShareModel.getSharepic(),
                    ImageOptionsHelper.createDefaultDisplayOptions(0), new SimpleImageLoadingListener(){

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Runs once the image has loaded, so the actual WeChat request is sent
                            // from here, not from the caller.
                            share2Wx(loadedImage, toCircle);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ToastUtil.showBottom("分享不成功,原因:"+ "加载图片失败");
                            safeExit();
                        }
                    });
        } else {
            // File.isFile rejects directories and missing paths before decodeFile is tried.
            if (TextUtils.isEmpty(mShareModel.getSharepic()) || !new File(mShareModel.getSharepic()).isFile()) {
                ToastUtil.showBottom("分享不成功,原因:加载图片失败");
                safeExit();
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(mShareModel.getSharepic());
                // decodeFile returns null when the file is not a decodable image.
                if(bitmap==null){
                    ToastUtil.showBottom("分享不成功,原因:"+ "加载图片失败");
                    safeExit();
                }else {
                    share2Wx(bitmap, toCircle);
                }
            }
        }
    }

    /**
     * Checks that the WeChat package is installed. If it is not, it shows a toast and finishes
     * only in direct mode, leaving the sheet open. Otherwise it sends a webpage message built from
     * the model with the bitmap as its thumbnail.
     */
    public void share2Wx(Bitmap bitmap, boolean toCircle) {
        if (!AppUtils.isAvailable("com.tencent.mm")) {
            ToastUtil.showBottom("请安装微信后再分享哦");
            if (null == mShareContent) {
                finish();
            }
        } else {
            // Stores the model's callback flag in preferences before sending; nothing in this
            // class reads it back.
            DeviceInfo.getPrefs().edit().putBoolean("share_wx_point", mShareModel.isCallback()).apply();
            WXWebpageObject object = new WXWebpageObject(mShareModel.getShareurl());
            WXMediaMessage msg = new WXMediaMessage();
            msg.setThumbImage(bitmap);
            msg.title = mShareModel.getTitle();
            msg.mediaObject = object;
            msg.description = mShareModel.getSummary();

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Current time in milliseconds as a per-request transaction id, for example
            // "1700000000000".
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // true sends to the timeline scene, false to a chat session.
            if (toCircle) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;//朋友圈
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;//聊天界面
            }
            // This path does not finish the activity itself.
            iwxapi.sendReq(req);

        }
    }

    /**
     * Picks the image source. An empty picture falls back to the launcher icon, and a local file
     * is decoded right away. Anything else loads through ImageLoader, and a load failure toasts
     * and exits.
     */
    public void shareWeibo() {
        Share share = mShareModel;
        if (TextUtils.isEmpty(share.getSharepic())) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            shareToWeibo(share, bitmap);
        } else if (UriUtils.isLocalFile(share.getSharepic())) {
            Bitmap bitmap = BitmapFactory.decodeFile(share.getSharepic());
            shareToWeibo(share, bitmap);

        } else {
            ImageLoader.getInstance().loadImage(share.getSharepic(), ImageOptionsHelper.createDisplayOptions(0,false), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    shareToWeibo(share, loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ToastUtil.showBottom("分享不成功,原因:"+ "加载图片失败");
                    safeExit();
                }
            });
        }
    }

    private void shareToWeibo(final Share share, Bitmap loadedImage) {
        WeiboMultiMessage message = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(share.getTitle()) || !TextUtils.isEmpty(share.getSummary())) {
            TextObject textObject = new TextObject();

            textObject.text =(share.getSummary() == null ? "" : share.getSummary())
                    + (share.getShareurl() == null ? "" :
                    share.getShareurl());

            textObject.title = share.getTitle();
            message.textObject = textObject;
        }

        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(loadedImage);
        message.imageObject = imageObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;

        // With the Weibo app installed the request goes straight to it and the result returns
        // through onResponse. Otherwise the SDK runs its web auth flow, and the listener below
        // handles the result.
        if (AppUtils.isAvailable("com.sina.weibo")) {
            mWeiboShareAPI.sendRequest(this, request);
        } else {
            AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            // Reuses a saved token when one exists; with none the SDK gets an empty token and must
            // authorise first.
            Oauth2AccessToken oauth2AccessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
            String token = "";
            if (null != oauth2AccessToken) {
                token = oauth2AccessToken.getToken();
            }
            mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException e) {
                    e.printStackTrace();
                    ToastUtil.showBottom("分享失败");
                    safeExit();
                }

                @Override
                public void onComplete(Bundle bundle) {
                    ToastUtil.showBottom("分享成功");
                    // 从 Bundle 中解析 Token
                    Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                    // Saves the new token so the next share without the app finds it at
                    // readAccessToken above.
                    AccessTokenKeeper.writeAccessToken(getApplicationContext(), mAccessToken);
                   LogUtil.debug("onAuthorizeComplete");
                    if(share.isCallback()){

                        ShareHelper.reportShareAction("share");
                    }
                    safeExit();

                }

                @Override
                public void onCancel() {
                    ToastUtil.showBottom("取消分享");
                    safeExit();
                }
            });
        }

    }

    /**
     * SDK callbacks can arrive after the activity is destroyed; this guard keeps finish from
     * running on a destroyed activity.
     */
    public void safeExit(){
        if(!StatusBarUtil.isActivityDestroyed(this)){
            finish();
        }
    }
    /**
     * Like safeExit, but also requires direct mode, so the sheet stays visible.
     */
    public void finishSelf(){
        if(!StatusBarUtil.isActivityDestroyed(this)){

            if(null==mShareContent){
                finish();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // In sheet mode, sets the slide-down exit animation; it must follow super.finish to apply
        // to this exit.
        if (null != mShareContent)
            overridePendingTransition(R.anim.slide_bottom_in2, R.anim.slide_bottom_out2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results to the Tencent SDK so the QQ and Qzone flows can complete; every outcome
        // here ends in safeExit. The null check covers an early finish in onCreate.
        if(mTencent!=null){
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
     * Maps the Weibo result code to a toast and reports the share only on success with the
     * callback flag set. Other codes show nothing, and every path, including a null response, ends
     * in safeExit.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    if(null!=mShareModel&&mShareModel.isCallback()){
                        ShareHelper.reportShareAction("share");
                    }
                    ToastUtil.showBottom("分享成功");
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    ToastUtil.showBottom("取消分享");
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    ToastUtil.showBottom("分享失败" + ",code:" + baseResponse.errCode + "," + baseResponse.errMsg);
                    break;
                default:
                    break;
            }
        }
        safeExit();
    }
    @Override
    public void onClick(View v) {
        // Sheet buttons: each share button except Qzone logs an event before sharing, and cancel
        // uses the overridden finish so the sheet slides out.
        switch (v.getId()){
            case R.id.share_circle:
                EventReporter.trackEvent(ShareActivity2.this,"share_circle");
                share2Wx(true);

                break;
            case R.id.share_qq:
                EventReporter.trackEvent(ShareActivity2.this,"share_qq");
                shareQQ();

                break;
            case R.id.share_wx:
                EventReporter.trackEvent(ShareActivity2.this,"share_weixin");
                share2Wx(false);

                break;
            case R.id.share_sina:
                EventReporter.trackEvent(ShareActivity2.this,"share_weibo");
                shareWeibo();
                break;

            case R.id.share_zone:

                shareQQZone();

                break;
            case R.id.dialog_cancel:
                finish();
                break;

        }
    }
}
