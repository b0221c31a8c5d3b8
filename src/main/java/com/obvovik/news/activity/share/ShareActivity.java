/*
 * Shares one Share model (title, link, picture, summary) to QQ, QZone, a WeChat chat or timeline,
 * or Weibo, then closes itself. onCreate reads the model and a platform code from the launching
 * intent, finishes at once when there is nothing to share, builds the three SDK clients, and
 * either calls the matching share method or shows a bottom dialog whose buttons lead to the same
 * methods. Each share method fills a platform request from mShareModel; for WeChat and Weibo a
 * network picture is first loaded asynchronously and the request is built in the load callback.
 * SDK listeners, onActivityResult, onNewIntent and onResponse carry results back, and most
 * outcomes end in finish(), reporting the share only when the model's isCallback flag is set.
 */
package com.obvovik.news.activity.share;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brivonia.app.share.ShareHelper;
import com.brivonia.app.stack.ActivityStack;
import com.brivonia.util.AppUtils;
import com.brivonia.util.ImageOptionsHelper;
import com.brivonia.util.SystemUtils;
import com.brivonia.util.UriUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.model.Share;
import com.brivonia.app.util.log.LogUtil;
import com.brivonia.app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements IWeiboHandler.Response so Weibo results that handleWeiboResponse extracts from an
 * intent are delivered to onResponse.
 */
@Deprecated
public class ShareActivity extends BaseActivity implements IWeiboHandler.Response {

    private static final String TAG = "ShareActivity";
    /**
     * Holds the share dialog while it exists; dismissShareDialog sets it back to null, and
     * showShareDialog checks it to decide whether to build a new one.
     */
    private AlertDialog dialog = null;
    private int platform; // 0 QQ, 1 QZone, 2 Wx, 3 Wx circle, 4 Weibo
    /**
     * Comes only from the shareModel intent extra; the share methods run only after onCreate has
     * confirmed it is non-null with a title, link or summary.
     */
    private Share mShareModel;
    /**
     * The three SDK clients are created in onCreate, and only on the path that does not finish
     * immediately.
     */
    private IWXAPI iwxapi;
    private IWeiboShareAPI mWeiboShareAPI;
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with removeActivity in onDestroy.
        ActivityStack.getInstance().addActivity(this);
        Intent intent = getIntent();
        if (intent != null) {
            mShareModel = (Share) intent.getSerializableExtra("shareModel");
            // The default of -1 matches no case in the switch below, so a missing extra opens the
            // chooser dialog.
            platform = intent.getIntExtra("platform", -1);
        }
        // Finishes when there is no model or when title, link and summary are all empty; a model
        // carrying only a picture is rejected, because the picture is not checked here.
        if (mShareModel == null || (TextUtils.isEmpty(mShareModel.getTitle())
                && (TextUtils.isEmpty(mShareModel.getShareurl())
                && TextUtils.isEmpty(mShareModel.getSummary())))) {
            finish();
        } else {
            iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            iwxapi.registerApp("YOUR_WECHAT_APP_ID");

            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            //weibo
            mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
            mWeiboShareAPI.registerApp();
            // A non-null saved state means the activity is being recreated, so the launching
            // intent is handed to the Weibo SDK in case it carries a share result for onResponse.
            if (savedInstanceState != null) {
                mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
            }

            // Codes follow the platform field's mapping; any other value, including the -1
            // default, shows the chooser dialog instead.
            switch (platform) {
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
                    showShareDialog();
                    break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Weibo results can arrive as a new intent to this running activity; the SDK parses it and
        // calls onResponse, which finishes.
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
        // Closes any open dialog so it does not outlive the activity's window.
        dismissShareDialog();
    }

    public void showShareDialog() {
        // A new dialog is built only when none is showing; a stored dialog that is no longer
        // visible is dismissed and replaced.
        if (dialog == null || !dialog.isShowing()) {
            dismissShareDialog();
            dialog = new AlertDialog.Builder(ShareActivity.this, AlertDialog.THEME_TRADITIONAL).create();
            dialog.setCanceledOnTouchOutside(true);
            View contentView = LayoutInflater.from(this).inflate(
                    R.layout.dialog_share, null);
            ((TextView) contentView.findViewById(R.id.title)).setText("分享到");
            contentView.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
            contentView.findViewById(R.id.share_circle).setOnClickListener(listener);
            contentView.findViewById(R.id.share_wx).setOnClickListener(listener);
            View qq = contentView.findViewById(R.id.share_qq);
            qq.setOnClickListener(listener);
            // The QQ, QZone and Weibo buttons are set visible here regardless of how the layout
            // declares them.
            qq.setVisibility(View.VISIBLE);
            View qZone = contentView.findViewById(R.id.share_zone);
            qZone.setOnClickListener(listener);
            qZone.setVisibility(View.VISIBLE);
            View sinaView = contentView.findViewById(R.id.share_sina);
            sinaView.setOnClickListener(listener);
            sinaView.setVisibility(View.VISIBLE);

            // Places the dialog at the bottom of the screen with the sheetstyle window animations.
            dialog.getWindow().setWindowAnimations(R.style.sheetstyle);
            dialog.getWindow().setGravity(Gravity.BOTTOM);

            // Every dismissal, including those made through dismissShareDialog, finishes this
            // activity unless it is the last one in its task.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!ShareActivity.this.isTaskRoot()) {
                        finish();// 如果当前是最后一个，不进行 finish
                    }

                }
            });
            // The custom view is set after show() so it replaces the alert layout that AlertDialog
            // installs when first shown; its width is the full screen width reported by
            // SystemUtils.
            dialog.show();
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(
                    SystemUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Dismissing fires the dismiss listener, which can finish the activity; clearing the field
     * lets showShareDialog build a fresh dialog next time.
     */
    public void dismissShareDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Timeline, QQ and QZone dismiss the dialog right after starting the share, while the chat and
     * Weibo buttons leave dismissal to their share paths, which dismiss once the picture is ready.
     */
    protected View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.share_circle://微信朋友圈
                    share2Wx(true);
                    // The share request is issued before the dismissal, whose listener may call
                    // finish().
                    dismissShareDialog();
                    break;
                case R.id.share_wx://微信好友
                    share2Wx(false);
                    break;
                case R.id.share_qq://QQ
                    shareQQ();
                    dismissShareDialog();
                    break;
                case R.id.share_zone://QQ空间
                    shareQQZone();
                    dismissShareDialog();
                    break;
                case R.id.share_sina:
                    shareWeibo();
                    break;
                case R.id.dialog_cancel://取消
                    dismissShareDialog();
                    break;
            }
        }
    };

    /**
     * Adds each field to the QQ bundle only when it is non-empty; the picture goes under the
     * local-file key when UriUtils sees a local path and under the image-URL key otherwise, and
     * the app name is always added. Completion, error and cancel all finish the activity.
     */
    public void shareQQ() {

        final Bundle params = new Bundle();
        if (!TextUtils.isEmpty(mShareModel.getTitle())) {
            params.putString(QQShare.SHARE_TO_QQ_TITLE, mShareModel.getTitle());
        }
        if (!TextUtils.isEmpty(mShareModel.getShareurl())) {
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mShareModel.getShareurl());
        }
        if (!TextUtils.isEmpty(mShareModel.getSharepic())) {
            if(UriUtils.isLocalFile( mShareModel.getSharepic() )) {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, mShareModel.getSharepic());
            } else {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareModel.getSharepic());
            }
        }
        if (!TextUtils.isEmpty(mShareModel.getSummary())) {
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareModel.getSummary());
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        // A final reference lets the anonymous listener check isCallback on the model that was
        // shared.
        final Share share = mShareModel;
        mTencent.shareToQQ(this, params, new IUiListener() {


            @Override
            public void onComplete(Object o) {
                LogUtil.debugWithTag("ShareEnum onComplete: " + o, TAG);
                // The share is reported only on success and only for models flagged with
                // isCallback.
                if (share.isCallback()) {
                    ShareHelper.reportShareAction("share");
                }
                finish();
            }

            @Override
            public void onError(UiError uiError) {
                LogUtil.debugWithTag("ShareEnum onError: "
                        + uiError.errorCode + " " + uiError.errorMessage + " " + uiError.errorDetail, TAG);
                finish();
            }

            @Override
            public void onCancel() {
                LogUtil.debugWithTag("ShareEnum onCancel: ", TAG);
                finish();
            }
        });
    }

    /**
     * Builds the QZone bundle the same way as shareQQ, except the picture is sent as a one-element
     * list; the summary and app name use the QQShare keys. Every listener outcome finishes the
     * activity, and completion reports the share when isCallback is set.
     */
    public void shareQQZone() {
        final Bundle params = new Bundle();
        if (!TextUtils.isEmpty(mShareModel.getTitle())) {
            params.putString(QzoneShare.SHARE_TO_QZONE_TITLE, mShareModel.getTitle());
        }
        if (!TextUtils.isEmpty(mShareModel.getShareurl())) {
            params.putString(QzoneShare.SHARE_TO_QZONE_TARGET_URL, mShareModel.getShareurl());
        }
        // QZone takes a list of images: a local path goes under SHARE_TO_QQ_IMAGE_LOCAL_URL, a
        // network URL under SHARE_TO_QZONE_IMAGE_URL, and any other value sends no image.
        ArrayList<String> imageUrls = new ArrayList<String>();
        if( UriUtils.isLocalFile( mShareModel.getSharepic() )) {
            imageUrls.add(mShareModel.getSharepic());
            params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageUrls);
        } else if (URLUtil.isNetworkUrl(mShareModel.getSharepic())) {
            imageUrls.add(mShareModel.getSharepic());
            params.putStringArrayList(QzoneShare.SHARE_TO_QZONE_IMAGE_URL, imageUrls);
        }
        if (!TextUtils.isEmpty(mShareModel.getSummary())) {
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, mShareModel.getSummary());
        }
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getString(R.string.app_name));
        final Share share = mShareModel;
        mTencent.shareToQzone(this, params, new IUiListener() {


            @Override
            public void onComplete(Object o) {
                LogUtil.debugWithTag("ShareEnum onComplete: " + o, TAG);
                if (share.isCallback()) {
                    ShareHelper.reportShareAction("share");
                }
                finish();
            }

            @Override
            public void onError(UiError uiError) {
                LogUtil.debugWithTag("ShareEnum onError: "
                        + uiError.errorCode + " " + uiError.errorMessage + " " + uiError.errorDetail, TAG);
                finish();
            }

            @Override
            public void onCancel() {
                LogUtil.debugWithTag("ShareEnum onCancel: ", TAG);
                finish();
            }
        });
    }

    /**
     * A network picture is loaded through ImageLoader: on success the dialog is dismissed and the
     * bitmap overload sends the request, on failure a toast is shown and the activity finishes.
     * Any other value is treated as a file path and decoded synchronously; when it is not a file
     * or cannot be decoded, no request is sent.
     */
    public void share2Wx(final boolean circle) {
        if (URLUtil.isNetworkUrl(mShareModel.getSharepic())) {
            ImageLoader.getInstance().loadImage(mShareModel.getSharepic(), ImageOptionsHelper.createDefaultDisplayOptions(0), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    dismissShareDialog();
                    share2Wx(loadedImage, circle);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    ToastUtil.showBottom("分享不成功,原因:加载图片失败");
                    finish();
                }
            });
        } else {
            final File imgFile = new File(mShareModel.getSharepic());
            if (imgFile.isFile()) {
                Bitmap bitmap = BitmapFactory.decodeFile(mShareModel.getSharepic());
                if (bitmap != null)
                    share2Wx(bitmap, circle);
            }
        }
    }

    /**
     * Stops with a toast when the WeChat package is not installed, otherwise sends a webpage
     * message with the link, title, summary and the bitmap as thumbnail.
     */
    public void share2Wx(Bitmap sharePic, boolean circle) {
        if (!AppUtils.isAvailable("com.tencent.mm")) {
            ToastUtil.showBottom("请安装微信后再分享哦");
            return;
        }

        // No WeChat result is handled in this class, so the isCallback flag is stored in
        // preferences under share_wx_point for code outside it.
        DeviceInfo.getPrefs().edit().putBoolean("share_wx_point", mShareModel.isCallback()).apply();
        WXWebpageObject webpageObject = new WXWebpageObject(mShareModel.getShareurl());
        WXMediaMessage msg = new WXMediaMessage();
        msg.setThumbImage(sharePic);
        msg.title = mShareModel.getTitle();
        msg.mediaObject = webpageObject;
        msg.description = mShareModel.getSummary();

        SendMessageToWX.Req sendReq = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction id of the request.
        sendReq.transaction = String.valueOf(System.currentTimeMillis());
        sendReq.message = msg;
        // circle selects the timeline scene; false selects a chat session.
        if (circle) {
            sendReq.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            sendReq.scene = SendMessageToWX.Req.WXSceneSession;
        }
        // Nothing here calls finish(), so after the request is handed to WeChat the activity stays
        // open.
        iwxapi.sendReq(sendReq);
    }

    /**
     * Weibo always receives an image: a local file is decoded synchronously, a remote picture is
     * loaded through ImageLoader, and an empty picture falls back to the launcher icon. A failed
     * remote load shows a toast and finishes without sending.
     */
    public void shareWeibo() {
        final Share share = mShareModel;
        if (!TextUtils.isEmpty(share.getSharepic())) {
            if(UriUtils.isLocalFile( share.getSharepic() )) {
                dismissShareDialog();
                shareToWeibo(share, BitmapFactory.decodeFile(share.getSharepic()));
            } else {
                ImageLoader.getInstance().loadImage(share.getSharepic(),
                        ImageOptionsHelper.createDisplayOptions(0, false),
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                dismissShareDialog();
                                shareToWeibo(share, loadedImage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                ToastUtil.showBottom("分享不成功,原因:加载图片失败");
                                finish();
                            }
                        });
            }
        } else {
            shareToWeibo(share, BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
        }
    }

    /**
     * The text object is attached only when the title or summary is non-empty, while the image
     * object is always attached. The request is sent with the stored access token, or an empty
     * string when none is saved, plus AuthInfo for authorization.
     */
    private void shareToWeibo(final Share share, Bitmap loadedImage) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(share.getTitle()) || !TextUtils.isEmpty(share.getSummary())) {
            TextObject textObject = new TextObject();
            textObject.text = share.getSummary();
            textObject.title = share.getTitle();
            weiboMessage.textObject = textObject;
        }
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(loadedImage);
        weiboMessage.imageObject = imageObject;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        // Supplies the app key, redirect URL and the comma-separated permission scopes the SDK
        // uses if it has to authorize.
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
        String token = "";
        if (accessToken != null) {
            token = accessToken.getToken();
        }

        mWeiboShareAPI.sendRequest(this, request, authInfo, token, new WeiboAuthListener() {


            @Override
            public void onWeiboException(WeiboException e) {
                e.printStackTrace();
                ToastUtil.showBottom("分享失败");
                finish();
            }

            @Override
            public void onComplete(Bundle bundle) {
                ToastUtil.showBottom("分享成功");
                // A successful send parses a token from the returned bundle and stores it, so
                // later shares read it through AccessTokenKeeper.
                Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                AccessTokenKeeper.writeAccessToken(getApplicationContext(), newToken);
                LogUtil.debug("onAuthorizeComplete");
                if (share.isCallback()) {
                    ShareHelper.reportShareAction("share");
                }
                finish();
            }

            @Override
            public void onCancel() {
                ToastUtil.showBottom("取消分享");
                finish();
            }
        });
    }

    /**
     * Passes QQ and QZone results back to the Tencent SDK; the listener given here ignores every
     * outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                @Override
                public void onComplete(Object o) {

                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Shows a toast for OK, cancel or fail and stays silent for other codes or a null response; in
     * every case the activity finishes afterwards.
     */
    @Override
    public void onResponse(BaseResponse baseResponse) {
        if (baseResponse != null) {
            switch (baseResponse.errCode) {
                case WBConstants.ErrorCode.ERR_OK:
                    ToastUtil.showBottom("分享成功");
                    break;
                case WBConstants.ErrorCode.ERR_CANCEL:
                    ToastUtil.showBottom("取消分享");
                    break;
                case WBConstants.ErrorCode.ERR_FAIL:
                    ToastUtil.showBottom("分享失败,code:" + baseResponse.errCode + "," + baseResponse.errMsg);
                    break;
                default:
                    break;
            }
        }
        finish();
    }
}
