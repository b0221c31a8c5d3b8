/*
 * Settings screen for the logged-in user: it shows the avatar, nickname, font size, push switch,
 * WeChat and Weibo binding state and cache size, and lets the user change each one. invalidate()
 * redraws every row from the shared Session.user record, and each successful change writes that
 * record back through LoginManager.saveUserInfo() before redrawing. Binding starts in onClick.
 * WeChat answers through a local broadcast caught by receiver, and Weibo answers through an
 * SsoHandler fed from onActivityResult; both paths end in bindId(). An avatar change runs picker
 * or camera, then crop, then a background upload task. Cache measuring and clearing run on
 * CacheSizeTask off the main thread.
 */
package com.obvovik.news.libs.activity.account.personal;

import android.Manifest;
import android.app.Activity;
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
import com.brivonia.app.AppConfig;
import com.brivonia.app.AppContextHolder;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.app.callback.ActivityClickCallback;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.exception.ApiException;
import com.brivonia.filter.InputFilterFactory;
import com.brivonia.http.HttpClient;
import com.brivonia.http.JsonResponseCallback;
import com.brivonia.http.JsonSuccessCallback;
import com.brivonia.http.RequestParams;
import com.brivonia.http.AvatarApi;
import com.brivonia.util.BitmapUtils;
import com.brivonia.util.FileUtils;
import com.brivonia.util.ImageOptionsHelper;
import com.brivonia.util.AppUtils;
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
import com.obvovik.news.libs.activity.account.LoginManager;
import com.obvovik.news.libs.activity.base.BaseNewsBarActivity;
import com.obvovik.news.libs.prefs.PreferenceStore;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.dialog.FontSizeDialog;
import com.obvovik.news.libs.view.IOSSwitch;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PersonalActivity extends BaseNewsBarActivity implements
		View.OnClickListener, ActivityClickCallback {
	private static final String TAG = "PersonalActivity";
	/**
	 * Request codes for the album picker, the crop screen and the camera; onActivityResult
	 * dispatches on these values only when the result is RESULT_OK.
	 */
	public static final int FROM_ALBUM = 4095;
	public static final int PHOTO_CROP = 3857;
	public static final int CAMERA_CAPTURE = 3840;
	/**
	 * onActivityResult tests this code before it looks at resultCode, so a result with request
	 * code 1 only re-checks the camera permission and opens the camera if it is granted.
	 */
	public static final int TAKE_PHOTO_PERMISSION = 1;
	/**
	 * onActivityResult checks only the first entry of this array.
	 */
	public final static String[] MUSTPERMISSION = { Manifest.permission.CAMERA };
	private TextView name, weixin, weibo, font, cache;
	private CircleImageView userimg;
	private IOSSwitch user_push;
	private IWXAPI iwxapi;
	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	/**
	 * Progress dialog shown while WeChat or Weibo is opening. It is created only when null, so
	 * repeated taps reuse one dialog, and onStop dismisses it and resets it to null.
	 */
	private ProgressDialog bindDialog = null;
	/**
	 * Registered in onCreate for "weixin_result" local broadcasts and unregistered in onDestroy.
	 * It takes the auth code from the reply URL, trades it at the WeChat token endpoint for openid
	 * and unionid, and then binds them.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& "weixin_result".equals(intent.getAction())) {
				Bundle bundle = intent.getBundleExtra("bundle");
				// 页面已关闭或正在关闭时不再处理
				if (StatusBarUtil.isActivityDestroyed(PersonalActivity.this)) {
					return;
				}
				if (bundle != null) {
					// A missing or empty reply URL, or a URL without a code parameter, ends
					// handling with no message to the user.
					String url = bundle.getString("_wxapi_sendauth_resp_url",
							null);
					if (!TextUtils.isEmpty(url)) {
						Uri uri = Uri.parse(url);
						// For a reply URL ending in "?code=abc&state=x", this yields "abc".
						String code = uri.getQueryParameter("code");
						if (!TextUtils.isEmpty(code)) {
							AppConfig weixinConfig = AppContextHolder
									.getInstance().getProvider().getWeixinConfig();
							// Token exchange request built from the configured app id, app secret
							// and the received code.
							String request = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
									+ weixinConfig.getAppId()
									+ "&secret="
									+ weixinConfig.getAppSecret()
									+ "&code="
									+ code + "&grant_type=authorization_code";
							HttpClient.get(request, new JsonSuccessCallback() {
								@Override
								public void onSuccess(JSONObject json) {
									String openid = json
											.optString("openid", null);
									String unionid = json.optString("unionid",
											null);
									// Both ids are required; if either is empty, the user sees the
									// same failure toast as for a failed request.
									if (!TextUtils.isEmpty(openid)
											&& !TextUtils.isEmpty(unionid)) {
										bindId("weixin", openid, unionid);
									} else {
										onFailure();
									}
								}

								@Override
								public void onFailure() {
									ToastUtil.showBottom("绑定失败");
								}
							});
						}
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal, false);
		setTitle("设置");
		// Loads the stored user record into Session.user before invalidate() reads it.
		LoginManager.loadUserInfo();

		AppConfig weixinConfig = AppContextHolder.getInstance().getProvider()
				.getWeixinConfig();
		// The WeChat API object is registered here once; loginWeiXin() later relies on it for
		// sendReq.
		iwxapi = WXAPIFactory.createWXAPI(this, weixinConfig.getAppId());
		iwxapi.registerApp(weixinConfig.getAppId());

		AppConfig weiboConfig = AppContextHolder.getInstance().getProvider()
				.getWeiboConfig();
		// Built once and reused by each SsoHandler created in onClick.
		mAuthInfo = new AuthInfo(this, weiboConfig.getAppId(),
				weiboConfig.getRedirectUrl(), weiboConfig.getScope());
		initView();
		// If no user is logged in, invalidate() finishes the activity; the receiver is still
		// registered below and onDestroy removes it.
		invalidate();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("weixin_result"));
		// The argument true tells CacheSizeTask to measure and display the size; false makes it
		// clear the cache and then re-measure.
		new CacheSizeTask(this).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, true);

	}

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
		findViewById(R.id.p_logout).setOnClickListener(this);

		View image = findViewById(R.id.p_image);
		View nameItem = findViewById(R.id.p_name);
		image.setOnClickListener(this);
		nameItem.setOnClickListener(this);
		// The avatar and nickname rows keep their click listeners but are hidden unless the avatar
		// switch is on.
		if (!PointHelper.isAvatarSwitchOn()) {
			image.setVisibility(View.GONE);
			nameItem.setVisibility(View.GONE);
		}
		user_push.setOnSwitchListener(new IOSSwitch.OnSwitchListener() {
			@Override
			public void onSwitchChanged(final IOSSwitch iosSwitch,
					final boolean isChecked) {
				// Turning the switch on while system notifications are off opens a dialog that
				// offers the settings screen and sets the switch back to off. The push agent and
				// the stored preference are left unchanged.
				if (isChecked
						&& !NotificationManagerCompat.from(
								PersonalActivity.this).areNotificationsEnabled()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PersonalActivity.this);
					builder.setTitle("")
							.setMessage(
									"您还没打开"
											+ getString(R.string.app_name)
											+ "的推送开关")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton("去打开",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											guideUserOpenPush();
										}
									}).setCancelable(false).create().show();
					iosSwitch.setSwitch(false);
				} else {
					// Otherwise the event is reported and the push agent is toggled. The
					// "umeng_push_is_off" preference changes only in the success callback.
					Map<String, String> map = new HashMap<>();
					map.put("switch", Boolean.toString(isChecked));
					EventReporter.trackEventWithValue(iosSwitch.getContext(),
							"set_push", map, 0);
					PushAgent pushAgent = PushAgent.getInstance(PersonalActivity.this);
					if (isChecked) {
						pushAgent.enable(new IUmengCallback() {

			                @Override
			                public void onSuccess() {
			                	PreferenceStore.getPreferences().edit().putBoolean("umeng_push_is_off", false).apply();
			                }

			                @Override
			                public void onFailure(String s, String s1) {
			                    Log.e(TAG, "onFailure: "+s+" "+s1);
			                    // On failure the switch goes back to its earlier position, the
			                    // opposite of the requested one.
			                    iosSwitch.setSwitch(!isChecked);
			                }
			            });
					} else {
						pushAgent.disable(new IUmengCallback() {

			                @Override
			                public void onSuccess() {
			                	PreferenceStore.getPreferences().edit().putBoolean("umeng_push_is_off", true).apply();
			                }

			                @Override
			                public void onFailure(String s, String s1) {
			                	Log.e(TAG, "onFailure: "+s+" "+s1);
			                	iosSwitch.setSwitch(!isChecked);
			                }
			            });
					}
				}
			}
		});
	}

	private void guideUserOpenPush() {
		// On API 21 and later this opens the app's notification settings with package and uid
		// extras, and does nothing if the uid lookup returns -1. On exactly API 19 it opens the
		// app details page. On other versions it does nothing.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			int uid = AppUtils.getAppUid(this);
			if (uid!=-1) {
				Intent intent = new Intent();
				intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
				intent.putExtra("app_package", AppUtils.getAppPackageName());
				intent.putExtra("app_uid", uid);
				// No case in onActivityResult matches 1010, so on return only the Weibo and
				// Tencent forwarding there runs.
				startActivityForResult(intent, 1010);
			}
		} else if (Build.VERSION.SDK_INT==Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + AppUtils.getAppPackageName()));
			startActivityForResult(intent, 1010);
		}
	}

	@Override
	public void invalidate() {
		// With no logged-in user, it shows a toast and finishes without drawing any row.
		if (!LoginManager.isLoggedIn()) {
			ToastUtil.showBottom("请登录");
			finish();
		} else {
			ImageOptionsHelper.displayUserImage(Session.user.avatar,
					R.mipmap.default_per_icon, userimg);
			if (!TextUtils.isEmpty(Session.user.nickname)) {
				name.setText(Session.user.nickname);
			}
			// The switch shows the stored preference; when the preference was never written it
			// reads as not off, so the switch is on.
			user_push.setSwitch(!isPushOff(null));
			// Font size "1", "2" and "3" map to small, medium and large; any other value leaves
			// the label unchanged.
			if ("1".equals(Session.user.fontsize)) {
				font.setText("小");
			} else if ("2".equals(Session.user.fontsize)) {
				font.setText("中");
			} else if ("3".equals(Session.user.fontsize)) {
				font.setText("大");
			}
			// An account counts as bound when open_wechat is anything other than null or "0";
			// open_sina below follows the same rule.
			if ("0".equals(Session.user.open_wechat) || Session.user.open_wechat == null) {
				weixin.setText("点击绑定");
			} else {
				weixin.setText("已绑定");
			}
			if ("0".equals(Session.user.open_sina) || Session.user.open_sina == null) {
				weibo.setText("点击绑定");
			} else {
				weibo.setText("已绑定");
			}
			weixin.setEnabled(false);
			weibo.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.p_image) {
			EventReporter.trackEvent(this, "set_avatar");
			pictureSelect();
		} else if (id == R.id.p_clear) {
			EventReporter.trackEvent(this, "set_clear");
			new AlertDialog.Builder(this).setMessage("要清除缓存吗？")
					.setPositiveButton("清除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// false makes the task clear the cache and then show the new size.
							new CacheSizeTask(PersonalActivity.this)
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											false);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		} else if (id == R.id.p_font) {
			FontSizeDialog dialog = new FontSizeDialog(this,
					new FontSizeDialog.FontSizeListener() {

						@Override
						public void onFontSizeSelected(int which) {
							// Reloads the stored record first so that only the font size changes
							// before it is saved and redrawn.
							LoginManager.loadUserInfo();
							Session.user.fontsize = Integer.toString(which);
							LoginManager.saveUserInfo();
							invalidate();
						}
					});
			dialog.show();
		} else if (id == R.id.p_weixin) {
			EventReporter.trackEvent(this, "set_weixin");
			// Binding requires a login; otherwise the user is sent to LoginActivity and this
			// screen closes.
			if (LoginManager.isLoggedIn()) {
				if ("0".equals(Session.user.open_wechat) || Session.user.open_wechat == null) {
					// Checks that the WeChat package is available before sending an auth request.
					if (!AppUtils.isAvailable("com.tencent.mm")) {
						ToastUtil.showBottom("请安装微信");
					} else {
						loginWeiXin();
					}
				} else {
					ToastUtil.showBottom("您已绑定微信");
				}
			} else {
				// 请登录
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
		} else if (id == R.id.p_weibo) {
			EventReporter.trackEvent(this, "set_weibo");
			if (LoginManager.isLoggedIn()) {
				if ("0".equals(Session.user.open_sina) || Session.user.open_sina == null) {
					if (!AppUtils.isAvailable("com.sina.weibo")) {
						ToastUtil.showBottom("请安装微博");
					} else {
						// The dialog appears before authorize and is dismissed in onStop, once
						// another screen covers this one.
						if (bindDialog == null) {
							bindDialog = ProgressDialog.show(this, "",
									"正在打开微博...", false, true);
						}
						// A fresh handler is made on each tap and kept in a field so that
						// onActivityResult can pass the SSO result to it.
						mSsoHandler = new SsoHandler(this, mAuthInfo);
						mSsoHandler.authorize(new WeiboLoginListener());
					}
				} else {
					ToastUtil.showBottom("您已绑定微博");
				}
			} else {
				// 请登录
				startActivity(new Intent(this, LoginActivity.class));
				finish();
			}
		} else if (id == R.id.p_name) {
			EventReporter.trackEvent(this, "set_name");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("修改昵称");
			final EditText text = new EditText(this);
			// On API 23 and later, one more regex filter built from character ranges goes ahead of
			// the '=' filter. On every version, input is capped at 16 characters.
			if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
				text.setFilters(new InputFilter[] {
						InputFilterFactory
								.createRegexFilter("[\uD83C\uDC00-\uD83C\uDFFF]|"
										+ "[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]"),
						InputFilterFactory.createRegexFilter("[=]+"),
						new InputFilter.LengthFilter(16), });
			} else {
				text.setFilters(new InputFilter[] {
						InputFilterFactory.createRegexFilter("[=]+"),
						new InputFilter.LengthFilter(16) });
			}

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (text.length() > 0) {
								String nickname = text.getText().toString();
								// The label changes before the request completes, while setName()
								// writes Session.user only on success.
								name.setText(nickname);
								setName(nickname);
							} else {
								ToastUtil.showBottom("请输入昵称");
							}
						}
					});
			builder.setNegativeButton("取消", null);
			AlertDialog nicknameDlg = builder.create();
			// Adds padding around the input field inside the dialog.
			nicknameDlg.setView(text, 20, 40, 20, 0);
			nicknameDlg.show();
		} else if (id == R.id.p_logout) {
			EventReporter.trackEvent(this, "set_logout");
			new AlertDialog.Builder(this).setMessage("真的要退出账号吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Logs out through the app context holder, then closes the screen.
							AppContextHolder.logout(PersonalActivity.this);
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	private void loginWeiXin() {
		if (bindDialog == null) {
			bindDialog = ProgressDialog.show(this, "", "正在打开微信...", false, true);
		}
		// Asks for the snsapi_userinfo scope. The reply is handled when it comes back as a
		// "weixin_result" broadcast to receiver.
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_toutiao_hehe";
		iwxapi.sendReq(req);
	}

	/**
	 * Posts the open source name and ids to "my/bindOpenID". On success it sets the matching bound
	 * flag to "1", saves and redraws. A source other than "weixin" or "weibo" changes no flag.
	 */
	private void bindId(final String open_source, final String openid,
			final String unionid) {
		RequestParams params = new RequestParams();
		params.putString("open_source", open_source);
		params.putString("openid", openid);
		params.putString("unionid", unionid);
		HttpClient.postSigned("my/bindOpenID", params, new JsonResponseCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				ToastUtil.showBottom("绑定成功");
				if ("weixin".equals(open_source)) {
					Session.user.open_wechat = "1";
				} else if ("weibo".equals(open_source)) {
					Session.user.open_sina = "1";
				}
				LoginManager.saveUserInfo();
				invalidate();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the bind progress dialog whenever the screen is stopped, for example when
		// WeChat or Weibo opens on top of it.
		dismissBindDialog();
	}

	private void dismissBindDialog() {
		if (bindDialog != null) {
			bindDialog.dismiss();
			bindDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Weibo SSO result and the Tencent callback get every result, whatever the request
		// code, before the avatar codes are checked.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		Tencent.onActivityResultData(requestCode, resultCode, data,
				new IUiListener() {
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
		// Checked before resultCode, so this runs even when the permission screen returns a result
		// other than RESULT_OK.
		if (requestCode == TAKE_PHOTO_PERMISSION) {
			if (ContextCompat.checkSelfPermission(this, MUSTPERMISSION[0]) == PackageManager.PERMISSION_GRANTED) {
				openCamera();
			}
		} else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case FROM_ALBUM:
				if (data != null) {
					Uri uri = data.getData();
					// Crops the picked image to 180 by 180.
					AccountHelper.startCrop(this, uri, 180, 180, false);
				}
				break;
			case CAMERA_CAPTURE:
				try {
					// The camera wrote to the cache image URI given in openCamera(), so the crop
					// reads that same URI. The lookup may throw ApiException, whose message is
					// shown.
					AccountHelper.startCrop(this, AccountHelper.getCacheImageUri(), 180, 180, false);
				} catch (ApiException e) {
					ToastUtil.showBottom(e.getMessage());
				}
				break;
			case PHOTO_CROP:
				// Mode 1 is the only mode that uploadAvatar handles.
				new ProgressAvatarUploadTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, 1);
				break;
			default:
				break;
			}
		}
	}

	// -- weibo --------------------------------------------------------
	private class WeiboLoginListener implements WeiboAuthListener {

		/**
		 * A valid token is saved, and its uid is sent as both openid and unionid.
		 */
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(PersonalActivity.this,
						accessToken);
				bindId("weibo", accessToken.getUid(), accessToken.getUid());
			} else {
				// The error code is appended to the failure toast; it is empty when the bundle has
				// no code.
				String code = values.getString("code", "");
				String desc = "授权失败:" + code;
				ToastUtil.showBottom(desc);
			}
		}

		/**
		 * Cancelling does nothing here; the bind dialog stays until onStop.
		 */
		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
			ToastUtil.showBottom("授权失败");
		}
	}

	// —— 图像 ------------------------------------------------------------
	private void pictureSelect() {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				this);
		builder.setItems(R.array.album,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens the camera, and any other item opens the image picker.
						// resolveActivity keeps the screen from starting an intent that no app
						// handles.
						if (which == 0) {
							openCamera();
						} else {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivityForResult(intent, FROM_ALBUM);
							} else {
								ToastUtil.showBottom("找不到相册程序");
							}
						}
					}
				});
		builder.setTitle("添加照片");
		builder.show();
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// The camera writes the full image to the cache URI. If the URI lookup fails, a toast
			// is shown and the camera is not opened.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, AccountHelper.getCacheImageUri());
		} catch (ApiException e) {
			ToastUtil.showBottom(e.getMessage());
			return;
		}
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, CAMERA_CAPTURE);
		} else {
			ToastUtil.showBottom("找不到相机程序");
		}
	}

	/**
	 * Uploads the cropped avatar on a background thread; onPostExecute then applies the returned
	 * URL on the main thread.
	 */
	private class AvatarUploadTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Holds the mode passed to execute, so onAvatarUploaded can choose the same branch as
		 * uploadAvatar.
		 */
		private int uploadMode = 1;
		/**
		 * Holds the exception message, which is shown when no URL comes back.
		 */
		private String error = "";

		@Override
		protected String doInBackground(Integer... params) {
			return uploadAvatar(params);
		}

		@Override
		protected void onPostExecute(String s) {
			onAvatarUploaded(s);
		}

		protected String uploadAvatar(Integer... params) {
			// Any mode other than 1 falls through and returns null.
			uploadMode = params[0];
			switch (uploadMode) {
			case 1:
				try {
					int mSize = 180;
					// Decodes the cached image with sampling sized for 180 pixels.
					Bitmap bmp = BitmapUtils.decodeSampledFile(AccountHelper.getCacheImagePath(), mSize);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Re-encodes the bitmap as JPEG at quality 80 before encoding it as Base64.
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
					byte[] data = baos.toByteArray();
					BitmapUtils.recycleBitmap(bmp);

					// 编码
					Base64Encoder encoder = new Base64Encoder();
					String encode = encoder.encode(data);
					// Switches standard Base64 to the URL-safe alphabet and strips padding; for
					// example, "ab+/c=" becomes "ab-_c".
					encode = encode.replace("+", "-");
					encode = encode.replace("/", "_");
					encode = encode.replace("=", "");

					RequestParams oparams = new RequestParams();
					String appendParams = "ext_name=" + "png"
							+ "&base64_string=" + encode;
					oparams.putString("append_params", appendParams);
					// Blocking call, made here on the task's background thread.
					JSONObject json = AvatarApi.updateAvatar(oparams);
					if (json != null) {
						String uri = json.optString("url");
						if (!TextUtils.isEmpty(uri)) {
							return uri;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = e.getMessage();
				}
			}
			// Returns null when the response has no URL or an exception was caught.
			return null;
		}

		protected void onAvatarUploaded(final String fileName) {
			super.onPostExecute(fileName);
			switch (uploadMode) {
			case 1:
				if (!TextUtils.isEmpty(fileName)) {
					// Stores the new URL, saves the record, shows the new image and syncs the
					// account.
					Session.user.avatar = fileName;
					LoginManager.saveUserInfo();
					ImageOptionsHelper.displayUserImage(Session.user.avatar,
							R.mipmap.default_per_icon, userimg);
					userimg.postInvalidate();
					AccountHelper.syncCyanAccount(PersonalActivity.this,
							null);

				} else {
					ToastUtil.showBottom(error);
				}
				break;
			}
		}
	}

	/**
	 * Adds a progress dialog around the upload.
	 */
	private class ProgressAvatarUploadTask extends AvatarUploadTask {
		ProgressDialog progressDialog;

		@Override
		protected void onPostExecute(String s) {
			onAvatarUploaded(s);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created only if the activity is not already finishing.
			if (!isFinishing()) {
				progressDialog = android.app.ProgressDialog.show(
						PersonalActivity.this, "", "", true);
			}
		}

		@Override
		protected void onAvatarUploaded(String fileName) {
			// The same finishing check guards the dismissal.
			if (!isFinishing()) {
				progressDialog.dismiss();
			}
			super.onAvatarUploaded(fileName);
		}
	}

	/**
	 * On success it reloads the stored record, sets the nickname, saves and syncs the account.
	 * shouldShowLoading returns false so no loading indicator is shown, and a failure only shows a
	 * toast.
	 */
	private void setName(final String nickname) {
		RequestParams params = new RequestParams();
		params.putString("nickname", nickname);
		HttpClient.postSigned("my/updateprofile", params, new JsonResponseCallback() {
			@Override
			public void onSuccess(JSONObject json) {
				LoginManager.loadUserInfo();
				Session.user.nickname = nickname;
				LoginManager.saveUserInfo();
				AccountHelper.syncCyanAccount(PersonalActivity.this,
						null);
			}

			@Override
			protected boolean shouldShowLoading() {
				return false;
			}

			@Override
			public void onFailure() {
				ToastUtil.showBottom("设置失败");
			}
		});
	}

	private boolean isPushOff(PushAgent pushAgent) {
		return PreferenceStore.getPreferences().getBoolean(
				"umeng_push_is_off", false);
	}

	/**
	 * A Boolean argument of true measures the cache; false clears it and returns -1.
	 */
	private class CacheSizeTask extends AsyncTask<Boolean, Void, Long> {
		public CacheSizeTask(Context context) {
			super();
		}

		@Override
		protected Long doInBackground(Boolean... params) {
			return runCacheAction(params);
		}

		@Override
		protected void onPostExecute(Long result) {
			onCacheResult(result);
		}

		protected Long runCacheAction(Boolean... params) {
			if (params[0]) {
				long totalSize = totalSize();
				// Converts bytes to kilobytes.
				return totalSize / 1024;
			} else {
				clearCache();
				return -1L;
			}
		}

		protected void onCacheResult(Long result) {
			super.onPostExecute(result);
			// -1 marks a clear. showCacheSize() then measures again; it runs from onPostExecute,
			// so on the main thread.
			if (result != -1L) {
				// Integer division: 2560 KB shows "2MB", while exactly 1024 KB shows "1024KB".
				if (result > 1024) {
					cache.setText(result / 1024 + "MB");
				} else {
					cache.setText(result + "KB");
				}
			} else {
				showCacheSize();
			}
		}
	}

	/**
	 * Adds up the internal cache folder, the image loader's disk cache when it lies outside that
	 * folder, and a folder named after the package on external storage.
	 */
	private long totalSize() {
		long totalSize = 0;
		String cacheDir = null;
		File internalCacheDir = AppContextHolder.getInstance().getContext()
				.getCacheDir();
		if (internalCacheDir != null) {
			cacheDir = internalCacheDir.getAbsolutePath();
			totalSize = FileUtils.getFolderSize(new File(cacheDir));
		}
		// When the internal cache folder is unavailable, cacheDir stays null and the image cache
		// is not counted.
		if (ImageLoader.getInstance().getDiskCache() != null && cacheDir != null) {
			String imageLoaderCache = ImageLoader.getInstance().getDiskCache()
					.getDirectory().getAbsolutePath();
			// A prefix match means the image cache is already inside the internal cache and would
			// otherwise be counted twice.
			if (!imageLoaderCache.startsWith(cacheDir)) {
				totalSize += FileUtils.getFolderSize(ImageLoader.getInstance()
						.getDiskCache().getDirectory());
			}
		}
		// The external folder path is the storage root followed by the package name.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ AppContextHolder.getInstance().getContext()
							.getPackageName() + File.separator;
			totalSize += FileUtils.getFolderSize(new File(cacheDir));
		}
		return totalSize;
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		// Files last modified more than 10 ms before this call are deleted.
		long currentTime = (System.currentTimeMillis() - 10);
		String cacheDir = AppContextHolder.getInstance().getContext()
				.getCacheDir().getAbsolutePath();
		File cacheFolder = new File(cacheDir);
		if (cacheFolder.exists()) {
			FileUtils.deleteFilesModifiedBefore(cacheFolder, currentTime);
		}
		if (ImageLoader.getInstance().getDiskCache() != null) {
			File root = ImageLoader.getInstance().getDiskCache().getDirectory();
			// If the image cache folder is missing or is a file, the method returns here, which
			// also skips the external folder.
			if (root == null || !root.exists() || root.isFile()) {
				return;
			}
			// Skips the image cache when it is inside the internal cache folder, which was already
			// cleared above.
			if (!root.getAbsolutePath().startsWith(cacheDir)) {
				FileUtils.deleteFilesModifiedBefore(root, currentTime);
			}
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ AppContextHolder.getInstance().getContext()
							.getPackageName() + File.separator;
			File externalCacheFolder = new File(cacheDir);
			if (externalCacheFolder.exists()) {
				FileUtils.deleteFilesModifiedBefore(externalCacheFolder, currentTime);
			}
		}
	}

	/**
	 * 计算缓存
	 */
	private void showCacheSize() {
		// Uses the same KB and MB formatting as onCacheResult.
		long totalSize = totalSize();
		totalSize = totalSize / 1024;
		if(totalSize > 1024){
			cache.setText(totalSize / 1024 + "MB");
		}else{
			cache.setText(totalSize + "KB");
		}
	}

}
