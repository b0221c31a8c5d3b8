/*
 * Runs the settings screen for a logged-in user: it shows avatar, nickname, push state, font size,
 * cache size and WeChat/Weibo binding status from Session.user, and lets the user change each one.
 * onCreate restores the session, builds the WeChat API and Weibo AuthInfo, wires the views, fills
 * them through refreshUserInfo, and registers a local receiver for "weixin_result" that onDestroy
 * unregisters. Both binding flows end in bindOpenId, which sets a flag on Session.user, saves the
 * session and calls refreshUserInfo again. An avatar change goes camera or album, then crop, then
 * a background upload. Cache measuring and clearing run on AsyncTasks that write cacheSizeView
 * back on the UI thread.
 */
package com.obvovik.news.libs.activity.account.personal;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.AppContextHolder;
import com.brivonia.app.ExtraInfo;
import com.brivonia.app.event.EventBus;
import com.brivonia.app.callback.Refreshable;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.exception.ApiException;
import com.brivonia.filter.InputFilterFactory;
import com.brivonia.http.AvatarApi;
import com.brivonia.http.HttpClient;
import com.brivonia.http.JsonCallback;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.util.AppUtils;
import com.brivonia.util.BitmapUtils;
import com.brivonia.util.FileUtils;
import com.brivonia.util.ImageOptionsHelper;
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
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.account.LoginActivity;
import com.obvovik.news.libs.activity.base.BaseActivity;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.dialog.FontSizeDialog;
import com.obvovik.news.libs.view.IOSSwitch;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements Refreshable through refreshUserInfo, which re-reads Session.user into the views. The
 * activity holds the view fields, the shared progressDialog, the WeChat API and its pending auth
 * state, and the Weibo AuthInfo and SsoHandler.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, Refreshable {
    private TextView userNameView;
    private TextView weixinView;
    private TextView weiboView;
    private TextView fontSizeView;
    private TextView cacheSizeView;
    private IOSSwitch pushSwitch;
    private CircleImageView avatarView;

    /**
     * Shared by the WeChat and Weibo launches; null means no dialog is showing, so a second tap
     * while one is up does not stack another. dismissProgress resets it to null.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewFlagged(R.layout.activity_personal, false);
        setActionBarTitle("设置");

        // Loads the stored session before anything below reads Session.user, including
        // refreshUserInfo.
        AccountHelper.restoreSession();

        ExtraInfo shareInfo = AppContextHolder.getInstance().getProvider().getShareInfo();
        // The same share id is used again in weixinResultReceiver when the auth code is exchanged
        // for a token.
        wxApi = WXAPIFactory.createWXAPI(this, shareInfo.getId());
        wxApi.registerApp(shareInfo.getId());

        ExtraInfo loginInfo = AppContextHolder.getInstance().getProvider().getLoginInfo();
        // The login info's id, subtitle and url become the three AuthInfo arguments; the Weibo
        // click passes this object to a new SsoHandler.
        authInfo = new AuthInfo(this, loginInfo.getId(), loginInfo.getSubtitle(), loginInfo.getUrl());

        // initViews must run before refreshUserInfo, because refreshUserInfo writes into the view
        // fields it assigns. If no user is logged in, refreshUserInfo finishes the activity.
        initViews();
        refreshUserInfo();

        // Receives the WeChat auth result as a local broadcast; the matching unregister call is in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(weixinResultReceiver, new IntentFilter("weixin_result"));
        // A true argument makes CacheSizeTask only measure; the clear dialog passes false to
        // delete first. The thread pool executor lets this run in parallel with other AsyncTasks
        // instead of queuing behind them.
        new CacheSizeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{true});
    }

    private void initViews() {
        userNameView = (TextView) findViewById(R.id.user_name);
        weixinView = (TextView) findViewById(R.id.user_weixin);
        weiboView = (TextView) findViewById(R.id.user_weibo);
        fontSizeView = (TextView) findViewById(R.id.user_font);
        cacheSizeView = (TextView) findViewById(R.id.user_cache);
        avatarView = (CircleImageView) findViewById(R.id.userimg);
        pushSwitch = (IOSSwitch) findViewById(R.id.user_push);

        findViewById(R.id.p_clear).setOnClickListener(this);
        findViewById(R.id.p_font).setOnClickListener(this);
        findViewById(R.id.p_weixin).setOnClickListener(this);
        findViewById(R.id.p_weibo).setOnClickListener(this);
        findViewById(R.id.p_logout).setOnClickListener(this);
        View imageView = findViewById(R.id.p_image);
        View nameView = findViewById(R.id.p_name);
        imageView.setOnClickListener(this);
        nameView.setOnClickListener(this);

        // The avatar and nickname rows get click listeners either way, but a GONE view cannot be
        // tapped, so with the switch off these two flows cannot be reached.
        if (!PointHelper.isAvatarSwitchOn()) {
            imageView.setVisibility(View.GONE);
            nameView.setVisibility(View.GONE);
        }

        pushSwitch.setOnSwitchListener(new IOSSwitch.OnSwitchListener() {
            @Override
            public void onSwitchChanged(final IOSSwitch view, final boolean on) {
                // Turning push on while system notifications are blocked for the app shows the
                // dialog and puts the switch back to off at once, whichever button is then
                // pressed. No event is tracked and PushAgent is not called on this path.
                if (on && !NotificationManagerCompat.from(SettingsActivity.this).areNotificationsEnabled()) {
                    new AlertDialog.Builder(SettingsActivity.this)
                            .setTitle("")
                            .setMessage("您还没打开" + getString(R.string.app_name) + "的推送开关")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    openNotificationSettings();
                                }
                            }).setCancelable(false)
                            .create().show();
                    view.setSwitch(false);
                    return;
                }

                // The tracked event records the requested state as the string "true" or "false".
                Map<String, String> data = new HashMap<>();
                data.put("switch", Boolean.toString(on));
                EventReporter.trackEventWithValue(view.getContext(), "set_push", data, 0);

                // On success, the umeng_push_is_off preference stores the new state, and isPushOff
                // later reads it back for refreshUserInfo. On failure the switch goes back to its
                // previous position (!on) and the preference is left as it was.
                PushAgent pushAgent = PushAgent.getInstance(SettingsActivity.this);
                if (on) {
                    pushAgent.enable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            SharedPreferences prefs = DeviceInfo.getPrefs();
                            prefs.edit().putBoolean("umeng_push_is_off", false).apply();
                        }

                        @Override
                        public void onFailure(String s, String s2) {
                            Log.e("SettingsActivity", "onFailure: " + s + " " + s2);
                            view.setSwitch(!on);
                        }
                    });
                } else {
                    pushAgent.disable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {
                            SharedPreferences prefs = DeviceInfo.getPrefs();
                            prefs.edit().putBoolean("umeng_push_is_off", true).apply();
                        }

                        @Override
                        public void onFailure(String s, String s2) {
                            Log.e("SettingsActivity", "onFailure: " + s + " " + s2);
                            view.setSwitch(!on);
                        }
                    });
                }
            }
        });
    }

    /**
     * On Lollipop and later it opens the app's notification settings with package and uid extras,
     * but only when AppUtils returns a uid other than -1. On KitKat exactly it opens the app
     * details page. Older versions do nothing. No branch of onActivityResult acts on request code
     * 1010.
     */
    private void openNotificationSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int uid = AppUtils.getAppUid(this);
            if (uid != -1) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", AppUtils.getAppPackageName());
                intent.putExtra("app_uid", uid);
                startActivityForResult(intent, 1010);
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + AppUtils.getAppPackageName()));
            startActivityForResult(intent,1010);
        }
    }

    /**
     * If no user is logged in, it shows a toast and closes the screen. Otherwise every view is
     * filled from Session.user.
     */
    @Override
    public void refreshUserInfo() {
        if (!AccountHelper.isLoggedIn()) {
            ToastUtil.showCenter("请登录");
            finish();
        } else {
            ImageOptionsHelper.displayUserImage(Session.user.avatar, R.mipmap.default_per_icon, avatarView);
            // An empty or null nickname leaves the label's current text in place.
            if (!TextUtils.isEmpty(Session.user.nickname)) {
                userNameView.setText(Session.user.nickname);
            }
            // The switch shows the inverse of the stored "off" flag. A device that never stored
            // the flag reads false, so the switch shows on.
            pushSwitch.setSwitch(!isPushOff(null));

            // The stored font size is a string. For example, FontSizeDialog returns 2, the font
            // handler stores "2", and the middle label is shown. Any value other than "1", "2" or
            // "3" leaves the label unchanged.
            if ("1".equals(Session.user.fontsize)) {
                fontSizeView.setText("小");
            } else if ("2".equals(Session.user.fontsize)) {
                fontSizeView.setText("中");
            } else if ("3".equals(Session.user.fontsize)) {
                fontSizeView.setText("大");
            }
            // An account counts as bound when the flag is non-null and not "0"; bindOpenId sets it
            // to "1" after a successful bind.
            if (!"0".equals(Session.user.open_wechat) && Session.user.open_wechat != null) {
                weixinView.setText("已绑定");
            } else {
                weixinView.setText("点击绑定");
            }
            if (!"0".equals(Session.user.open_sina) && Session.user.open_sina != null) {
                weiboView.setText("已绑定");
            } else {
                weiboView.setText("点击绑定");
            }
            // Only the text views are disabled. The click listeners are on the p_weixin and
            // p_weibo rows, so taps still reach onClick.
            weixinView.setEnabled(false);
            weiboView.setEnabled(false);
        }
    }

    /**
     * Dispatches on the clicked row's id. Each branch except font first reports an analytics
     * event.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.p_image) {
            EventReporter.trackEvent(this, "set_avatar");
            showAvatarChooser();
        } else if (id == R.id.p_clear) {
            EventReporter.trackEvent(this, "set_clear");
            // On confirm, CacheSizeTask runs with false: it clears the cache in the background and
            // then shows the recomputed size.
            new AlertDialog.Builder(this)
                    .setMessage("要清除缓存吗？")
                    .setPositiveButton("清除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            new CacheSizeTask(SettingsActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[]{false});
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else if (id == R.id.p_font) {
            new FontSizeDialog(this, new FontSizeDialog.FontSizeListener() {
                @Override
                public void onFontSizeSelected(int fontSize) {
                    // Restoring before the write means the session saved next holds the latest
                    // stored fields with only fontsize replaced. refreshUserInfo then updates the
                    // label.
                    AccountHelper.restoreSession();
                    Session.user.fontsize = Integer.toString(fontSize);
                    AccountHelper.saveSession();

                    refreshUserInfo();
                }
            }).show();
        } else if (id == R.id.p_weixin) {
            EventReporter.trackEvent(this, "set_weixin");
            // Login is checked again at tap time. Without a login the app opens LoginActivity and
            // closes this screen. A bind starts only when the account is unbound and the WeChat
            // package is installed.
            if (AccountHelper.isLoggedIn()) {
                if ("0".equals(Session.user.open_wechat) || Session.user.open_wechat == null) {
                    if (!AppUtils.isAvailable("com.tencent.mm")) {
                            /*
                             * 如果没有安装客户端
                             */
                        ToastUtil.showCenter("请安装微信");
                    } else {
                        startWeixinAuth();
                    }
                } else {
                    ToastUtil.showCenter("您已绑定微信");
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        } else if (id == R.id.p_weibo) {
            EventReporter.trackEvent(this, "set_weibo");
            if (AccountHelper.isLoggedIn()) {
                if ("0".equals(Session.user.open_sina) || Session.user.open_sina == null) {
                    if (!AppUtils.isAvailable("com.sina.weibo")) {
                        ToastUtil.showCenter("请安装微博");
                    } else {
                        // The handler is kept in a field because onActivityResult must pass the
                        // Weibo app's result to it. The outcome then arrives in WeiboAuthCallback.
                        if (progressDialog == null) {
                            progressDialog = ProgressDialog.show(this, "", "正在打开微博...", false, true);
                        }

                        ssoHandler = new SsoHandler(this, authInfo);
                        ssoHandler.authorize(new WeiboAuthCallback());
                    }
                } else {
                    ToastUtil.showCenter("您已绑定微博");
                }
            } else {
                startActivity(new Intent(this, LoginActivity.class));
                finish();
            }
        } else if (id == R.id.p_name) {
            EventReporter.trackEvent(this, "set_name");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("修改昵称");

            // On Android M and later, an extra regex filter built from the listed code-unit ranges
            // comes first. Both branches keep the "=" pattern filter and a 16-character limit.
            final EditText input = new EditText(this);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                input.setFilters(new InputFilter[]{
                        InputFilterFactory.createRegexFilter("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]"),
                        InputFilterFactory.createRegexFilter("[=]+"),
                        new InputFilter.LengthFilter(16)
                });
            } else {
                input.setFilters(new InputFilter[]{
                        InputFilterFactory.createRegexFilter("[=]+"),
                        new InputFilter.LengthFilter(16)
                });
            }

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty entry only shows a toast, and the dialog still closes because
                    // AlertDialog buttons dismiss it by default.
                    if (input.length() > 0) {
                        final String nickname = input.getText().toString();
                        // The label shows the new name before the server answers. updateNickname
                        // changes the session only on success, and on error it just shows a toast.
                        userNameView.setText(nickname);
                        updateNickname(nickname);
                    } else {
                        ToastUtil.showCenter("请输入昵称");
                    }
                }
            });
            builder.setNegativeButton("取消", null);

            AlertDialog dialog = builder.create();
            // The input view is placed with 20, 40, 20 and 0 pixels of spacing on the left, top,
            // right and bottom.
            dialog.setView(input, 20, 40, 20, 0);
            dialog.show();
        } else if (id == R.id.p_logout) {
            EventReporter.trackEvent(this, "set_logout");
            // Logout runs, then the screen closes, then a ReloadTasksEvent is posted on the
            // EventBus for any registered listeners.
            new AlertDialog.Builder(this).
                    setMessage("真的要退出账号吗？")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AppContextHolder.logout(SettingsActivity.this);
                            SettingsActivity.this.finish();
                            EventBus.getInstance().post(new ReloadTasksEvent());
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    private IWXAPI wxApi;
    private String weixinAuthState;

    /**
     * Sends a WeChat auth request with scope snsapi_userinfo and a fresh state: 130 random bits
     * written in base 32, up to 26 characters. weixinResultReceiver accepts only a reply carrying
     * this exact state and then clears it, so each request's reply is acted on at most once.
     */
    private void startWeixinAuth() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "正在打开微信...", false, true);
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        weixinAuthState = new BigInteger(130, new SecureRandom()).toString(32);
        req.state = weixinAuthState;
        wxApi.sendReq(req);
    }

    private AuthInfo authInfo;
    private SsoHandler ssoHandler;
    /**
     * Receives the Weibo authorization outcome. A valid token is saved through AccessTokenKeeper
     * and bound, with the Weibo uid sent as both openid and unionid. An invalid token shows a
     * toast with the bundle's "code" value, or an empty string. Cancel does nothing here; the
     * progress dialog is closed by onStop.
     */
    private class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(SettingsActivity.this, accessToken);
                bindOpenId("open_sina", accessToken.getUid(), accessToken.getUid());
            } else {
                ToastUtil.showCenter("授权失败:" + values.getString("code", ""));
            }
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onWeiboException(WeiboException e) {
            e.printStackTrace();
            ToastUtil.showCenter("授权失败");
        }
    }

    /**
     * The single camera permission checked when a TAKE_PHOTO_PERMISSION result arrives in
     * onActivityResult.
     */
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Posts a signed bind request. On success, a source of "weixin" sets open_wechat to "1" and
     * "open_sina" sets open_sina to "1". The session is then saved and the views refreshed, so the
     * row shows the bound label. Any other source only gets the toast, save and refresh.
     */
    private void bindOpenId(final String source, final String openId, final String unionId) {
        RequestParams params = new RequestParams();
        params.putString("open_source", source);
        params.putString("openid", openId);
        params.putString("unionid", unionId);
        HttpClient.postSigned("my/bindOpenID", params, new ResponseCallback() {
            @Override
            public void onDataObject(JSONObject obj) {
                ToastUtil.showCenter("绑定成功");
                if ("weixin".equals(source)) {
                    Session.user.open_wechat = "1";
                } else if ("open_sina".equals(source)) {
                    Session.user.open_sina = "1";
                }

                AccountHelper.saveSession();
                refreshUserInfo();
            }
        });
    }

    /**
     * Launching the WeChat or Weibo app stops this activity, so the progress dialog is closed and
     * its field cleared, ready for the next attempt.
     */
    @Override
    protected void onStop() {
        super.onStop();
        dismissProgress();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weixinResultReceiver);
    }

    /**
     * The Weibo handler and the Tencent SDK each get every result first. Then the permission
     * request code is handled, and after that only RESULT_OK results go on to the avatar steps.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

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

        // The permission branch returns whatever the result code is, and launches the camera only
        // if the permission is now granted.
        if (requestCode == PersonalActivity.TAKE_PHOTO_PERMISSION) {
            if (ContextCompat.checkSelfPermission(this, CAMERA_PERMISSIONS[0])
                    == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            }
            return;
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // The camera wrote its picture to the cache URI passed in launchCamera. That picture
            // is cropped to 180 by 180. getCacheImageUri may throw ApiException, whose message is
            // shown as a toast.
            case PersonalActivity.CAMERA_CAPTURE:
                try {
                    AccountHelper.startCrop(this, AccountHelper.getCacheImageUri(), 180, 180, false);
                } catch (ApiException e) {
                    ToastUtil.showCenter(e.getMessage());
                }
                break;

            case PersonalActivity.FROM_ALBUM:
                // The album app returns the picked image's URI in data; a null intent is ignored.
                if (data != null) {
                    AccountHelper.startCrop(this, data.getData(), 180, 180, false);
                }
                break;

            case PersonalActivity.PHOTO_CROP:
                // After the crop finishes, the upload runs with type 1, the only type the task
                // handles.
                AvatarUploadTask task = new ProgressAvatarUploadTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;

            default:
                break;
        }
    }

    /**
     * Item 0 of R.array.album opens the camera; any other item opens the gallery picker, if an app
     * can handle it.
     */
    private void showAvatarChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.album, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    launchCamera();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, PersonalActivity.FROM_ALBUM);
                    } else {
                        ToastUtil.showCenter("找不到相册程序");
                    }
                }
            }
        });
        builder.setTitle("添加照片");
        builder.show();
    }

    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // EXTRA_OUTPUT makes the camera write the full image to the cache URI that the
            // CAMERA_CAPTURE branch later crops. If the URI cannot be obtained, no intent is sent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, AccountHelper.getCacheImageUri());
        } catch (ApiException e) {
            ToastUtil.showCenter(e.getMessage());
            return;
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, PersonalActivity.CAMERA_CAPTURE);
        } else {
            ToastUtil.showCenter("找不到相机程序");
        }
    }

    /**
     * Sends the new nickname as a signed post. On success it restores the session, sets the
     * nickname, saves, then syncs the account. It returns false from shouldShowError and shows its
     * own toast in onError.
     */
    private void updateNickname(final String nickname) {
        RequestParams params = new RequestParams();
        params.putString("nickname", nickname);
        HttpClient.postSigned("my/updateprofile", params, new ResponseCallback() {
            @Override
            public void onDataObject(JSONObject data) {
                AccountHelper.restoreSession();
                Session.user.nickname = nickname;
                AccountHelper.saveSession();
                AccountHelper.syncCyanAccount(SettingsActivity.this, null);
            }

            @Override
            protected boolean shouldShowError() {
                return false;
            }

            @Override
            public void onError() {
                ToastUtil.showCenter("设置失败");
            }
        });
    }

    /**
     * A raw AsyncTask. doInBackground casts its params to Integer[], so callers must pass an
     * Integer[], as onActivityResult does. The upload URL, or null, comes back to onAvatarUploaded
     * on the UI thread.
     */
    private class AvatarUploadTask extends AsyncTask {
        /**
         * Written on the background thread from the first parameter and read later in
         * onAvatarUploaded. Only value 1 has any effect.
         */
        private int uploadType = 1; // 1 - avatar
        /**
         * Holds the message of an exception caught during upload. When no exception occurred but
         * no URL came back, it is still "" when shown.
         */
        private String uploadError = "";

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadAvatar((Integer[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onAvatarUploaded((String) o);
        }

        protected String uploadAvatar(Integer... uploadType) {
            String url = null;
            byte[] imageData;
            this.uploadType = uploadType[0];
            switch (this.uploadType) {
                case 1:
                    // Decodes the cropped cache file sampled toward 180 pixels wide, compresses it
                    // to JPEG at quality 80, and recycles the bitmap once its bytes are copied
                    // out.
                    final int AVATAR_WIDTH = 180;
                    try {
                        /**
                         * cache the avatar image which is cropped from the origin image,
                         * and upload this picture to avatar server to get the url.
                         */
                        Bitmap bitmap = BitmapUtils.decodeSampledFile(AccountHelper.getCacheImagePath(), AVATAR_WIDTH);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        imageData = baos.toByteArray();
                        BitmapUtils.recycleBitmap(bitmap);

                        // upload the avatar and obtain the avatar url.
                        Base64Encoder encoder = new Base64Encoder();
                        String avatarData = encoder.encode(imageData);
                        // Turns standard Base64 into the URL-safe form: '+' becomes '-', '/'
                        // becomes '_' and padding is dropped. For example, "ab+/==" becomes
                        // "ab-_".
                        avatarData = avatarData.replace("+", "-");
                        avatarData = avatarData.replace("/", "_");
                        avatarData = avatarData.replace("=", "");
                        RequestParams params = new RequestParams();
                        params.putString("append_params", "ext_name=png&base64_string=" + avatarData);
                        // Runs synchronously on this background thread. A null reply leaves url
                        // null, and a reply without "url" gives "" from optString. Both lead to
                        // the error toast.
                        JSONObject json = AvatarApi.updateAvatar(params);
                        if (json != null) {
                            url = json.optString("url");
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        uploadError = exp.getMessage();
                    }
                    break;
                default:
                    break;
            }
            return url;
        }

        /**
         * A non-empty URL becomes the session avatar. The session is saved, the image is shown
         * again and the account is synced. Otherwise uploadError is shown as a toast.
         */
        protected void onAvatarUploaded(String url) {
            super.onPostExecute(url);

            switch (uploadType) {
                case 1:
                    if (!TextUtils.isEmpty(url)) {
                        Session.user.avatar = url;
                        AccountHelper.saveSession();

                        ImageOptionsHelper.displayUserImage(Session.user.avatar, R.mipmap.default_per_icon, avatarView);
                        avatarView.postInvalidate();
                        AccountHelper.syncCyanAccount(SettingsActivity.this, null);
                    } else {
                        ToastUtil.showCenter(this.uploadError);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds an indeterminate dialog around the upload: it is shown in onPreExecute unless the
     * activity is finishing, and dismissed before the base handling runs. Its own progressDialog
     * field hides the activity's field of the same name.
     */
    private class ProgressAvatarUploadTask extends AvatarUploadTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPostExecute(Object o) {
            onAvatarUploaded((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isFinishing()) {
                progressDialog = ProgressDialog.show(SettingsActivity.this, "", "", true);
            }
        }

        @Override
        protected void onAvatarUploaded(String result) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
            super.onAvatarUploaded(result);
        }
    }

    /**
     * Reads the flag that the push switch callbacks write. When it was never stored, false is
     * returned, so push counts as on.
     */
    private boolean isPushOff(PushAgent pushAgent) {
        SharedPreferences prefs = DeviceInfo.getPrefs();
        return prefs.getBoolean("umeng_push_is_off", false);
    }

    /**
     * Adds up the app cache dir, the ImageLoader disk cache, and the package-named folder at the
     * external storage root when storage is mounted. The prefix test stops double counting: an
     * image cache at cache/uil-images starts with the cache path, so it is already included in the
     * first total. If getCacheDir is null, the image cache is not counted at all.
     */
    private long calculateCacheSize() {
        File cacheDir = null;
        String cacheDirPath = null;
        cacheDir = AppContextHolder.getInstance().getContext().getCacheDir();
        long size = 0;
        if (cacheDir != null) {
            cacheDirPath = cacheDir.getAbsolutePath();
            size = FileUtils.getFolderSize(new File(cacheDirPath));
        }

        if(ImageLoader.getInstance().getDiskCache() != null && cacheDirPath != null){
            if(!ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath().startsWith(cacheDirPath)){
                size += FileUtils.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory());
            }
        }

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcard_cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    AppContextHolder.getInstance().getContext().getPackageName() + File.separator);
            size += FileUtils.getFolderSize(sdcard_cache);
        }

        return size;
    }

    /**
     * Deletes files modified more than 10 ms before the call in the same three places that
     * calculateCacheSize measures. If the image cache directory is null, missing or a plain file,
     * the method returns at once, so the external folder is not cleared on that path.
     */
    public void clearCache() {
        final long fileLastModifiedTime = System.currentTimeMillis() - 10;
        File cacheFile = null;

        String cacheDir = null;
        cacheDir = AppContextHolder.getInstance().getContext().getCacheDir().getAbsolutePath();
        cacheFile = new File(cacheDir);
        if (cacheFile.exists()) {
            FileUtils.deleteFilesModifiedBefore(cacheFile, fileLastModifiedTime);
        }

        if(ImageLoader.getInstance().getDiskCache() != null){
            File imageCache = ImageLoader.getInstance().getDiskCache().getDirectory();
            if(imageCache == null || !imageCache.exists() || imageCache.isFile()) {
                return;
            }
            // An image cache inside the app cache dir was already handled by the first deletion,
            // so it is only walked again when it lives elsewhere.
            if(!imageCache.getAbsolutePath().startsWith(cacheDir)) {
                FileUtils.deleteFilesModifiedBefore(imageCache, fileLastModifiedTime);
            }
        }

        // app folder in the external storage root
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcard_cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    AppContextHolder.getInstance().getContext().getPackageName() + File.separator);
            if (sdcard_cache.exists()) {
                FileUtils.deleteFilesModifiedBefore(sdcard_cache, fileLastModifiedTime);
            }
        }
    }

    /**
     * Runs on the calling thread; here that is the UI thread, from showCacheResult. Sizes use
     * integer division. For example, 3,500,000 bytes is 3417 KB, which is over 1024, so "3MB" is
     * shown. Exactly 1024 KB still shows "1024KB".
     */
    private void showCacheSize() {
        long size = calculateCacheSize() / 1024;
        if (size > 1024) {
            cacheSizeView.setText((size / 1024) + "MB");
        } else {
            cacheSizeView.setText(size + "KB");
        }
    }

    /**
     * A raw AsyncTask whose params must be a Boolean[]. The constructor's context is not stored.
     * true returns the size in KB, and false clears the cache and returns -1, a value a real size
     * cannot take.
     */
    private class CacheSizeTask extends AsyncTask {
        public CacheSizeTask(Context context) {
        }

        protected Long measureCache(Boolean... params) {
            if (params[0]) {
                return calculateCacheSize() / 1024;
            } else {
                clearCache();
                return -1L;
            }
        }

        /**
         * A size is formatted the same way as in showCacheSize. The -1 after clearing makes
         * showCacheSize measure again, this time on the UI thread.
         */
        protected void showCacheResult(Long cacheSize) {
            super.onPostExecute(cacheSize);
            if(cacheSize != -1){
                if (cacheSize > 1024) {
                    cacheSizeView.setText((cacheSize / 1024) + "MB");
                } else {
                    cacheSizeView.setText(cacheSize + "KB");
                }
            }else{
                showCacheSize();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return measureCache((Boolean[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showCacheResult((Long) o);
        }
    }

    /**
     * Handles the WeChat auth result. It needs the matching action, a bundle, a live activity and
     * a non-empty response URL. The state comes from the bundle or, failing that, from the URL's
     * query, and it must equal weixinAuthState.
     */
    private BroadcastReceiver weixinResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "weixin_result".equals(intent.getAction())) {
                Bundle bundle = intent.getBundleExtra("bundle");
                if (!StatusBarUtil.isActivityDestroyed(SettingsActivity.this) && bundle != null) {
                    final String url = bundle.getString("_wxapi_sendauth_resp_url", null);

                    if (TextUtils.isEmpty(url)) {
                        return;
                    }

                    String state = bundle.getString("_wxapi_sendauth_resp_state", null);
                    if (TextUtils.isEmpty(state)) {
                        state = Uri.parse(url).getQueryParameter("state");
                    }
                    final String expectedState = weixinAuthState;
                    if (expectedState == null || !expectedState.equals(state)) {
                        return;
                    }
                    // Clearing the state here means any later broadcast carrying the same state is
                    // dropped by the check above.
                    weixinAuthState = null;

                    final String code = Uri.parse(url).getQueryParameter("code");
                    if (TextUtils.isEmpty(code)) {
                        return;
                    }

                    ExtraInfo shareInfo = AppContextHolder.getInstance().getProvider().getShareInfo();
                    // Exchanges the auth code for an openid and unionid, using the share info's id
                    // and content as the app credentials.
                    String tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + shareInfo.getId() + "&secret=" + shareInfo.getContent() + "&code=" + code + "&grant_type=authorization_code";
                    HttpClient.get(tokenUrl, new JsonCallback() {
                        @Override
                        public void onJsonObject(JSONObject obj) {
                            String openId = obj.optString("openid", null);
                            String unionId = obj.optString("unionid", null);
                            // Binding goes ahead only when both ids are present. Otherwise the
                            // same failure toast as a failed request is shown.
                            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(unionId)) {
                                bindOpenId("weixin", openId, unionId);
                            } else {
                                onRequestFailed();
                            }
                        }

                        @Override
                        public void onRequestFailed() {
                            ToastUtil.showCenter("绑定失败");
                        }
                    });
                }
            }
        }
    };
}
