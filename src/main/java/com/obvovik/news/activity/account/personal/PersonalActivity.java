/*
 * Runs the account settings screen. It shows the signed-in user's avatar, nickname, font size,
 * push state, WeChat and Weibo bindings and cache size, and lets the user change each one. Clicks
 * go through onClick to dialogs, to the avatar pipeline (camera or album, crop in
 * onActivityResult, then a background upload task), or to the WeChat and Weibo authorization
 * flows, both of which end in bindId. The WeChat reply arrives as a local broadcast, and the
 * receiver matches it against the one-time weixinAuthState set in loginWeiXin. Successful profile
 * changes are written to the shared Session.user and saved through AccountHelper, and cache sizing
 * and clearing run in CacheSizeTask.
 */
package com.obvovik.news.activity.account.personal;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.obvovik.news.MyApp;
import com.obvovik.news.R;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.callback.Refreshable;
import com.brivonia.app.stack.StatusBarUtil;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.obvovik.news.activity.account.LoginActivity;
import com.obvovik.news.cache.CacheDirUtil;
import com.brivonia.exception.ApiException;
import com.brivonia.filter.InputFilterFactory;
import com.brivonia.http.AvatarApi;
import com.brivonia.http.JsonCallback;
import com.brivonia.util.AppUtils;
import com.brivonia.util.BitmapUtils;
import com.brivonia.util.FileUtils;
import com.brivonia.util.ImageOptionsHelper;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.account.personal.Base64Encoder;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.dialog.FontSizeDialog;
import com.brivonia.app.util.ToastUtil;
import com.obvovik.news.libs.view.IOSSwitch;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalActivity extends BaseActionBarActivity implements View.OnClickListener, Refreshable {

    private static final String TAG = "PersonalActivity";
    private CircleImageView userimg;
    private TextView name;
    private TextView weixin;
    private TextView weibo;
    private TextView cache;
    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;
    private TextView font;
    /**
     * The one progress dialog shown while WeChat or Weibo opens, or null when none is open. Both
     * click paths test it so that only one dialog is created, and exitDialog dismisses it and sets
     * it back to null in onStop.
     */
    private ProgressDialog bindDialog = null;
    private IWXAPI iwxapi;
    /**
     * Random state sent with the latest WeChat auth request. The receiver accepts only a reply
     * that carries the same value and then clears it, so each request's reply is accepted once.
     */
    private String weixinAuthState;

    /**
     * Request codes for onActivityResult: 0xFFF (4095) for the album picker, 0xF00 (3840) for the
     * camera and 0xF11 (3857) for the crop step. All differ from TAKE_PHOTO_PERMISSION (1), which
     * is handled before the result-code check.
     */
    public final static int FROM_ALBUM = 0xFFF;
    public final static int CAMERA_CAPTURE = 0xF00;
    public final static int PHOTO_CROP = 0xF11;

    public final static int TAKE_PHOTO_PERMISSION = 1;
    /**
     * Only the first entry is checked, in onActivityResult, before the camera is opened again.
     */
    public static final String[] MUSTPERMISSION = new String[]{Manifest.permission.CAMERA};

    /**
     * Receives the WeChat auth reply, sent as a local broadcast with action weixin_result and a
     * bundle extra. It is registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"weixin_result".equals(intent.getAction()))
                return;

            Bundle bundle = intent.getBundleExtra("bundle");
            // Stops once the activity is destroyed, because the bind path ends in refreshUserInfo,
            // which writes to this screen's views.
            if (StatusBarUtil.isActivityDestroyed(PersonalActivity.this))
                return;

            if (bundle == null)
                return;

            String url = bundle.getString("_wxapi_sendauth_resp_url", null);
            if (TextUtils.isEmpty(url))
                return;

            // The state from the bundle is preferred; when it is empty, the state query parameter
            // of the reply URL is used instead.
            String state = bundle.getString("_wxapi_sendauth_resp_state", null);
            if (TextUtils.isEmpty(state))
                state = Uri.parse(url).getQueryParameter("state");
            // Rejects the reply when no request is pending (state null) or the state differs.
            // Because the field is cleared right after a match, a repeated broadcast with the same
            // state is dropped.
            String expectedState = weixinAuthState;
            if (TextUtils.isEmpty(expectedState) || !expectedState.equals(state))
                return;
            weixinAuthState = null;

            // The authorization code from the reply URL is exchanged at the WeChat OAuth endpoint,
            // together with the app credentials, for the user's ids.
            String code = Uri.parse(url).getQueryParameter("code");
            if (TextUtils.isEmpty(code))
                return;

            com.brivonia.http.HttpClient.get(
                    "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                            "appid=" + "YOUR_WEIXIN_APP_ID" +
                            "&secret=" + "YOUR_WEIXIN_APP_SECRET" +
                            "&code=" + code +
                            "&grant_type=" + "authorization_code",
                    new JsonCallback() {
                        @Override
                        public void onJsonObject(JSONObject object) {
                            // Both openid and unionid must be present; a reply missing either one
                            // is reported through the same failure toast as a network error.
                            String openId = object.optString("openid", null);
                            String unionId = object.optString("unionid", null);
                            if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(unionId)) {
                                onRequestFailed();
                                return;
                            }
                            bindId("weixin", openId, unionId);
                        }

                        @Override
                        public void onRequestFailed() {
                            ToastUtil.showBottom("绑定失败");
                        }
                    }
            );
        }
    };

    /**
     * The SDK objects are created before the views because the bind rows' click handlers use
     * iwxapi and mAuthInfo. The receiver is registered before any WeChat request can be sent from
     * a click.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before refreshUserInfo, which writes into the views it looks up.
        setContentView(R.layout.activity_personal, false);
        setTitle("设置");
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        iwxapi.registerApp("YOUR_WEIXIN_APP_ID");
        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        initView();
        refreshUserInfo();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("weixin_result"));
        // Passing true makes the task only measure; the size in KB is written to the cache label
        // in onPostExecute.
        new CacheSizeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
    }

    /**
     * Looks up the labels that refreshUserInfo fills, sends the seven clickable rows to onClick
     * and wires the push switch.
     */
    private void initView() {
        name = (TextView) findViewById(R.id.user_name);
        weixin = (TextView) findViewById(R.id.user_weixin);
        weibo = (TextView) findViewById(R.id.user_weibo);
        font = (TextView) findViewById(R.id.user_font);
        cache = (TextView) findViewById(R.id.user_cache);
        userimg = (CircleImageView) findViewById(R.id.userimg);
        user_push = (IOSSwitch) findViewById(R.id.user_push);
        findViewById(R.id.p_clear).setOnClickListener(this);
        findViewById(R.id.p_font).setOnClickListener(this);
        findViewById(R.id.p_weixin).setOnClickListener(this);
        findViewById(R.id.p_weibo).setOnClickListener(this);
        findViewById(R.id.p_name).setOnClickListener(this);
        findViewById(R.id.p_logout).setOnClickListener(this);
        findViewById(R.id.p_image).setOnClickListener(this);

        user_push.setOnSwitchListener(new IOSSwitch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(final IOSSwitch switchView, final boolean on) {
                Map<String, String> map = new HashMap<>();
                map.put("switch", Boolean.toString(on));
                EventReporter.trackEventWithValue(switchView.getContext(), "set_push", map, 0);
                final PushAgent instance = PushAgent.getInstance(PersonalActivity.this);
                if (on) {
                    instance.enable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            // isPushOff reads this preference when the screen is redrawn.
                            DeviceInfo.getPrefs().edit().putBoolean("umeng_push_is_off", false).apply();
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                            Log.e(TAG, "onFailure: " + s + " " + s1);
                            switchView.setSwitch(!on);
                        }
                    });
                } else {
                    instance.disable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            DeviceInfo.getPrefs().edit().putBoolean("umeng_push_is_off", true).apply();
                        }

                        @Override
                        public void onFailure(String s, String s1) {
                            Log.e(TAG, "onFailure: " + s + " " + s1);
                            switchView.setSwitch(!on);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void refreshUserInfo() {
        if (AccountHelper.isLoggedIn()) {
            ImageOptionsHelper.displayUserImage(Session.user.avatar, R.mipmap.default_per_icon, userimg);
            if (!TextUtils.isEmpty(Session.user.nickname))
                name.setText(Session.user.nickname);
            // isPushOff defaults to false, so the switch shows on until a disable call has
            // succeeded.
            user_push.setSwitch(!isPushOff(null));
            if ("1".equals(Session.user.fontsize))
                font.setText("小");
            else if ("2".equals(Session.user.fontsize))
                font.setText("中");
            else if ("3".equals(Session.user.fontsize))
                font.setText("大");

            // Only the string "0" counts as unbound and shows the tap-to-bind label. Any other
            // value, null included, shows the bound label.
            if ("0".equals(Session.user.open_wechat))
                weixin.setText("点击绑定");
            else
                weixin.setText("已绑定");

            if ("0".equals(Session.user.open_sina))
                weibo.setText("点击绑定");
            else
                weibo.setText("已绑定");
            // The label views are disabled; taps are handled by the p_weixin and p_weibo rows
            // registered in initView.
            weixin.setEnabled(false);
            weibo.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.p_image:
                EventReporter.trackEvent(this, "set_avatar");
                pictureSelect();
                break;

            case R.id.p_name:
                EventReporter.trackEvent(this, "set_name");
                AlertDialog.Builder namedialog = new AlertDialog.Builder(this);
                namedialog.setTitle("修改昵称");
                final EditText nameInput = new EditText(this);
                // On API 23 and above, an extra regex filter covers two surrogate-pair ranges and
                // U+2600 to U+27FF. The '=' filter and the 16-character LengthFilter apply on
                // every API level.
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                    nameInput.setFilters(new InputFilter[]{InputFilterFactory.createRegexFilter("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]"),
                            InputFilterFactory.createRegexFilter("[=]+"), new InputFilter.LengthFilter(16)});
                } else {
                    nameInput.setFilters(new InputFilter[]{InputFilterFactory.createRegexFilter("[=]+"), new InputFilter.LengthFilter(16)});
                }
                namedialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty entry shows a prompt instead of sending anything. Otherwise the
                        // label is updated at once, before setName hears back from the server.
                        if (nameInput.length() > 0) {
                            final String nickname = nameInput.getText().toString();
                            name.setText(nickname);
                            setName(nickname);
                        } else {
                            ToastUtil.showBottom("请输入昵称");
                        }
                    }
                });
                namedialog.setNegativeButton("取消", null);
                AlertDialog dialog = namedialog.create();
                // The EditText becomes the dialog body with spacing of 20, 40, 20 and 0 pixels
                // (left, top, right, bottom).
                dialog.setView(nameInput, 20, 40, 20, 0);
                dialog.show();
                break;

            case R.id.p_weixin:
                EventReporter.trackEvent(this, "set_weixin");
                // Binding needs a signed-in user, so a guest is sent to LoginActivity and this
                // screen closes. An account that is already bound, or a missing WeChat app, stops
                // here with a toast.
                if (AccountHelper.isLoggedIn()) {
                    if ("0".equals(Session.user.open_wechat)) {
                        if (AppUtils.isAvailable("com.tencent.mm"))
                            loginWeiXin();
                        else
                            ToastUtil.showBottom("请安装微信");
                    } else
                        ToastUtil.showBottom("您已绑定微信");
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
                break;

            case R.id.p_weibo:
                EventReporter.trackEvent(this, "set_weibo");
                if (AccountHelper.isLoggedIn()) {
                    if ("0".equals(Session.user.open_sina)) {
                        if (AppUtils.isAvailable("com.sina.weibo")) {
                            // A progress dialog left open by an earlier tap is reused. onStop
                            // dismisses it when this screen stops, for example when the Weibo app
                            // opens.
                            if (null == bindDialog)
                                bindDialog = ProgressDialog.show(this, "", "正在打开微博...", false, true);
                            // The handler is kept in a field because onActivityResult must forward
                            // the SSO result to it.
                            mSsoHandler = new SsoHandler(this, mAuthInfo);
                            mSsoHandler.authorize(new WeiboAuthCallback());
                        } else {
                            ToastUtil.showBottom("请安装微博");
                        }
                    } else {
                        ToastUtil.showBottom("您已绑定微博");
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                }
                break;

            case R.id.p_font:
                new FontSizeDialog(this, new FontSizeDialog.FontSizeListener() {
                    @Override
                    public void onFontSizeSelected(int fontSize) {
                        // The session is restored before the new size code (the dialog's int as a
                        // string) is written and saved. The labels are then redrawn so that the
                        // matching size text shows.
                        AccountHelper.restoreSession();
                        Session.user.fontsize = Integer.toString(fontSize);
                        AccountHelper.saveSession();
                        refreshUserInfo();
                    }
                }).show();
                break;

            case R.id.p_clear:
                EventReporter.trackEvent(this, "set_clear");
                new AlertDialog.Builder(this).setMessage("要清除缓存吗？")
                        .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Passing false makes the task clear the caches instead of
                                // measuring; its onPostExecute then measures again.
                                new CacheSizeTask(PersonalActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;

            case R.id.p_logout:
                EventReporter.trackEvent(this, "set_logout");
                new AlertDialog.Builder(this).setMessage("真的要退出账号吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MyApp.Logout(PersonalActivity.this);
                                finish();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                break;
        }
    }

    /**
     * Opens WeChat for an snsapi_userinfo grant, and the reply comes back through the receiver.
     * The state is a random 130-bit number written in base 32, so it has at most 26 digits (130 /
     * 5). It is stored before sendReq so the receiver can match it.
     */
    private void loginWeiXin() {
        if (null == bindDialog)
            bindDialog = ProgressDialog.show(this, "", "正在打开微信...", false, true);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        weixinAuthState = new BigInteger(130, new SecureRandom()).toString(32);
        req.state = weixinAuthState;
        iwxapi.sendReq(req);
    }

    /**
     * Links the third-party account to the signed-in user on the server. On success the matching
     * flag becomes "1", which refreshUserInfo shows as bound; an openSource other than weixin or
     * weibo changes no flag. No failure handler is overridden here.
     */
    private void bindId(final String openSource, String openId, String unionId) {
        RequestParams params = new RequestParams();
        params.put("open_source", openSource);
        params.put("openid", openId);
        params.put("unionid", unionId);
        HttpClient.request("my/bindOpenID", params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                ToastUtil.showBottom("绑定成功");
                if ("weixin".equals(openSource))
                    Session.user.open_wechat = "1";
                else if ("weibo".equals(openSource))
                    Session.user.open_sina = "1";
                AccountHelper.saveSession();
                refreshUserInfo();
            }
        });
    }

    /**
     * Dismisses the bind progress dialog whenever the screen stops, which happens when WeChat or
     * Weibo opens over it.
     */
    protected void onStop() {
        super.onStop();
        exitDialog();
    }

    private void exitDialog() {
        if (null != bindDialog) {
            bindDialog.dismiss();
            bindDialog = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Every result is forwarded first to the Weibo SSO handler (once a Weibo bind has been
     * started) and to the Tencent SDK, and only then are this screen's own codes handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != mSsoHandler)
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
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

        // The permission code is handled before the RESULT_OK check, so the camera opens whenever
        // the permission is now granted, whatever result code came back.
        if (requestCode == TAKE_PHOTO_PERMISSION) {
            if (ContextCompat.checkSelfPermission(this,
                    PersonalActivity.MUSTPERMISSION[0])
                    == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
            return;
        }
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            // The camera wrote its photo to the cached image URI passed as EXTRA_OUTPUT in
            // openCamera, and that same file is cropped to 180 by 180.
            case CAMERA_CAPTURE:
                try {
                    AccountHelper.startCrop(this, AccountHelper.getCacheImageUri(), 180, 180, false);
                } catch (ApiException e) {
                    ToastUtil.showBottom(e.getMessage());
                }
                break;

            // The crop has finished; mode 1 makes the upload task read the cached image path.
            case PHOTO_CROP:
                new ProgressAvatarUploadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                break;

            // The album returns the picked image as the intent's data URI; a null intent ends here
            // without cropping.
            case FROM_ALBUM:
                if (data == null)
                    break;
                AccountHelper.startCrop(this, data.getData(), 180, 180, false);
                break;
        }
    }

    /**
     * Offers the entries of R.array.album: index 0 opens the camera, and any other index opens the
     * gallery picker.
     */
    private void pictureSelect() {
        AlertDialog.Builder picture = new AlertDialog.Builder(this);
        picture.setItems(R.array.album, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    openCamera();
                else {
                    Intent intent = new Intent(
                            Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (intent.resolveActivity(getPackageManager()) != null)
                        startActivityForResult(intent, FROM_ALBUM);
                    else
                        ToastUtil.showBottom("找不到相册程序");
                }
            }
        });
        picture.setTitle("添加照片");
        picture.show();
    }

    /**
     * Asks the camera app to write the photo to AccountHelper's cached image URI. If that URI
     * cannot be obtained, the ApiException message is shown and no camera starts. resolveActivity
     * covers devices that have no camera app.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AccountHelper.getCacheImageUri());
        } catch (ApiException e) {
            ToastUtil.showBottom(e.getMessage());
            return;
        }
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(intent, CAMERA_CAPTURE);
        else
            ToastUtil.showBottom("找不到相机程序");
    }

    /**
     * Uploads the cropped avatar off the main thread and applies the returned URL on the main
     * thread. The first parameter sets mode: only mode 1 does any work, and any other mode returns
     * null and changes nothing.
     */
    private class AvatarUploadTask extends AsyncTask<Integer, Void, String> {
        private int mode = 1;
        /**
         * Holds the message of the exception caught during upload; it is shown when no URL comes
         * back.
         */
        private String errorMessage = "";

        @Override
        protected String doInBackground(Integer... integers) {
            return uploadAvatar(integers);
        }

        @Override
        protected void onPostExecute(String path) {
            onAvatarUploaded(path);
        }

        protected String uploadAvatar(final Integer... integers) {
            mode = integers[0];
            switch (mode) {
                case 1:
                    try {
                        // Decodes the cached file sampled down for a 180 target and re-encodes it
                        // as JPEG at quality 80. The bitmap is recycled only after its bytes have
                        // been copied out.
                        Bitmap bitmap = BitmapUtils.decodeSampledFile(AccountHelper.getCacheImagePath(), 180);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        byte[] bytes = baos.toByteArray();
                        BitmapUtils.recycleBitmap(bitmap);
                        Base64Encoder base64Encoder = new Base64Encoder();
                        String str = base64Encoder.encode(bytes);
                        // Makes the Base64 text URL-safe: '+' becomes '-', '/' becomes '_' and the
                        // '=' padding is dropped. For example, the bytes 0, 1, 2, 3 encode as
                        // AAECAw== and are sent as AAECAw.
                        str = str.replace("+", "-").replace("/", "_").replace("=", "");
                        final RequestParams params = new RequestParams();
                        // The image is sent as a single append_params value that holds the
                        // ext_name and base64_string pairs.
                        params.put("append_params", "ext_name=png&base64_string=" + str);
                        JSONObject object = AvatarApi.updateAvatar(params);
                        // A null response or an empty url falls through to return null, which
                        // onAvatarUploaded treats as a failure.
                        if (null != object) {
                            String url = object.optString("url");
                            if (!TextUtils.isEmpty(url))
                                return url;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = e.getMessage();
                    }
                    break;
            }
            return null;
        }

        /**
         * Runs on the main thread. An empty URL shows errorMessage. Otherwise the new URL is saved
         * in the session, the avatar view is reloaded and the account is synced through
         * syncCyanAccount.
         */
        protected void onAvatarUploaded(String url) {
            super.onPostExecute(url);
            switch (mode) {
                case 1:
                    if (TextUtils.isEmpty(url)) {
                        ToastUtil.showBottom(errorMessage);
                    } else {
                        Session.user.avatar = url;
                        AccountHelper.saveSession();
                        ImageOptionsHelper.displayUserImage(Session.user.avatar, R.mipmap.default_per_icon, userimg);
                        userimg.postInvalidate();
                        AccountHelper.syncCyanAccount(PersonalActivity.this, null);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the Weibo SSO outcome. A valid token is stored through AccessTokenKeeper, and its
     * uid is passed to bindId as both openid and unionid. An invalid token shows the bundle's code
     * value, and a cancel does nothing.
     */
    private class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
            if (token.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(PersonalActivity.this, token);
                bindId("weibo", token.getUid(), token.getUid());
            } else {
                ToastUtil.showBottom("授权失败:" + bundle.getString("code", ""));
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
            ToastUtil.showBottom("授权失败");
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Runs the same upload as AvatarUploadTask, but shows a blocking progress dialog before it
     * starts and dismisses it before the result is applied. Both the show and the dismiss are
     * skipped while the activity is finishing.
     */
    private class ProgressAvatarUploadTask extends AvatarUploadTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPostExecute(String path) {
            onAvatarUploaded(path);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!PersonalActivity.this.isFinishing())
                progressDialog = ProgressDialog.show(PersonalActivity.this, "", "", true);
        }

        @Override
        protected void onAvatarUploaded(String url) {
            if (!PersonalActivity.this.isFinishing())
                progressDialog.dismiss();
            super.onAvatarUploaded(url);
        }
    }

    /**
     * The push toggle found in initView; refreshUserInfo sets it from the stored push flag.
     */
    private IOSSwitch user_push;

    /**
     * Sends the new nickname to the server. Only on success is the session restored, updated,
     * saved and synced. shouldToastError returns false, so the only error message shown is the one
     * in onFailure.
     */
    private void setName(final String nick) {
        final RequestParams params = new RequestParams();
        params.put("nickname", nick);
        HttpClient.request("my/updateprofile", params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                AccountHelper.restoreSession();
                Session.user.nickname = nick;
                AccountHelper.saveSession();
                AccountHelper.syncCyanAccount(PersonalActivity.this, null);
            }

            @Override
            protected boolean shouldToastError() {
                return false;
            }

            @Override
            public void onFailure() {
                ToastUtil.showBottom("设置失败");
            }
        });
    }

    /**
     * Reads the flag the push switch writes on success; the agent argument is not used. A missing
     * flag reads as false, meaning push is on.
     */
    private boolean isPushOff(PushAgent agent) {
        return DeviceInfo.getPrefs().getBoolean("umeng_push_is_off", false);
    }

    /**
     * Sums in bytes the app cache dir, the image loader's disk cache, the package-named folder on
     * external storage (when mounted), and the CacheDirUtil cache and download dirs. The disk
     * cache is added only when it lies outside the app cache dir, so it is not counted twice. When
     * getCacheDir returns null, the disk cache is not added at all.
     */
    private long totalSize() {
        long calcuSize = 0;
        String memoryPath = null;
        File cacheDirInMemory = MyApp.getContext().getCacheDir();
        if (null != cacheDirInMemory) {
            memoryPath = cacheDirInMemory.getAbsolutePath();
            File newFile = new File(memoryPath);
            calcuSize = FileUtils.getFolderSize(newFile);
        }
        if (null != ImageLoader.getInstance().getDiskCache()) {
            if (memoryPath != null && !ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath().startsWith(memoryPath)) {
                calcuSize += FileUtils.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory());
            }
        }
        // app folder on external storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + MyApp.getContext().getPackageName() + File.separator;
            File file = new File(path);
            calcuSize +=FileUtils.getFolderSize(file);
        }

        calcuSize = calcuSize + FileUtils.getFolderSize(CacheDirUtil.getCacheDir(MyApp.getContext()));
        calcuSize = calcuSize + FileUtils.getFolderSize(CacheDirUtil.getDownloadDir(MyApp.getContext()));

        return calcuSize;
    }

    /**
     * Clears the same places that totalSize measures, passing each folder to
     * deleteFilesModifiedBefore with a cutoff of 10 ms before the call.
     */
    public void clearCache() {
        long afterTime = System.currentTimeMillis() - 10;
        String memoryPath = MyApp.getContext().getCacheDir().getAbsolutePath();
        File file = new File(memoryPath);
        if (file.exists()) {
            FileUtils.deleteFilesModifiedBefore(file, afterTime);
        }

        if (null != ImageLoader.getInstance().getDiskCache()) {
            File imageCacheDir = ImageLoader.getInstance().getDiskCache().getDirectory();
            // If the image loader's disk cache has no usable directory, the method returns here.
            // The external folder and the two CacheDirUtil folders are then not cleared on that
            // call.
            if (imageCacheDir == null || !imageCacheDir.exists() || imageCacheDir.isFile()) {
                return;
            }
            // Skipped when the disk cache sits inside the app cache dir, because the first step
            // already handled that dir.
            if (!imageCacheDir.getAbsolutePath().startsWith(memoryPath)) {
                FileUtils.deleteFilesModifiedBefore(imageCacheDir, afterTime);
            }
        }

        // app folder on external storage
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MyApp.getContext().getPackageName() + File.separator;
            File externalDir = new File(path);
            if (externalDir.exists()) {
                FileUtils.deleteFilesModifiedBefore(externalDir, afterTime);
            }
        }

        FileUtils.deleteFilesModifiedBefore(CacheDirUtil.getCacheDir(MyApp.getContext()), afterTime);
        FileUtils.deleteFilesModifiedBefore(CacheDirUtil.getDownloadDir(MyApp.getContext()), afterTime);
    }

    private void compute() {
        // Bytes go to KB, as in the first display. For example, 20,971,520 bytes gives 20480,
        // shown as "20MB".
        long size = totalSize() / 1024;
        // Sizes above 1024 KB show whole megabytes through integer division, so 1500 KB reads as
        // 1MB, while exactly 1024 KB stays as 1024KB.
        if (size > 1024) {
            cache.setText(size / 1024 + "MB");
        } else {
            cache.setText(size + "KB");
        }
    }

    /**
     * Measures or clears the caches on the thread pool and updates the cache label afterwards. The
     * context argument is not kept.
     */
    private class CacheSizeTask extends AsyncTask<Boolean, Void, Long> {
        // true: compute the size, false: clear the cache
        public CacheSizeTask(Context context) {
        }

        @Override
        protected Long doInBackground(Boolean... params) {
            return computeOrClearCache(params);
        }

        @Override
        protected void onPostExecute(Long memorySize) {
            showCacheSize(memorySize);
        }

        protected Long computeOrClearCache(final Boolean... params) {
            // The measured size is already in KB here. -1 marks a clear and is never a real size.
            if (params[0]) {
                return totalSize() / 1024;
            } else {
                clearCache();
                return -1l;
            }
        }

        /**
         * Runs on the main thread, where -1 calls compute, which measures the caches again after
         * the clear.
         */
        protected void showCacheSize(final Long memorySize) {
            super.onPostExecute(memorySize);
            if (memorySize != -1) {
                if (memorySize > 1024) {
                    cache.setText(memorySize / 1024 + "MB");
                } else {
                    cache.setText(memorySize + "KB");
                }
            } else {
                compute();
            }
        }
    }
}
