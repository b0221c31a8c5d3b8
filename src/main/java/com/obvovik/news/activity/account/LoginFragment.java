/*
 * Runs a phone-number login in two steps: the user requests an SMS code, which starts a 60-second
 * countdown on mCheckBtn, and then submits the number and code. login() starts LoginTask.
 * LoginTask first reads cached channel ids on the UI thread. In the background it posts them with
 * the credentials to auth/accessToken, then fetches the user's channels with the returned token.
 * Each outcome is handed to the UI thread as a TaskResult whose code picks the handling branch.
 * The logining flag blocks overlapping attempts and is cleared on failure and when the task ends.
 */
package com.obvovik.news.activity.account;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obvovik.news.MyApp;
import com.obvovik.news.R;
import com.brivonia.analytics.EventReporter;
import com.brivonia.app.stack.ActivityStack;
import com.brivonia.app.stack.StatusBarUtil;
import com.brivonia.exception.ApiException;
import com.brivonia.http.BlockingHttpClient;
import com.obvovik.news.http.HttpClient;
import com.obvovik.news.http.RequestParams;
import com.obvovik.news.http.ResponseCallback;
import com.brivonia.app.util.ToastUtil;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.activity.account.SimpleTextWatcher;
import com.obvovik.news.libs.cache.Cache;
import com.obvovik.news.libs.cache.CacheHelper;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.common.Session;
import com.obvovik.news.libs.model.UserBean;
import com.obvovik.news.libs.utils.Navigator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener{
	private ProgressDialog mProgressDialog;
	/** 短信验证码 */
	private EditText mCode;
	/** 用户名输入框 */
	private EditText mUsername;
	
	/** 获取验证码计数器  */
	private int time = 0;
	/**
	 * Requests the SMS code and also shows the remaining seconds; it stays disabled while the
	 * countdown runs.
	 */
	private TextView mCheckBtn;
	/**
	 * Set just before LoginTask starts and reset by the task on failure or completion; while it is
	 * set, login() only shows a wait toast.
	 */
	private boolean logining = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means layout params on the XML root are not resolved
		// against the container.
		return inflater.inflate(R.layout.fragment_login,null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//用户协议
		final TextView profileView = (TextView) view.findViewById(R.id.profile);
		profileView.setText(Html.fromHtml("注册登录后代表你已同意《<font color='#555555'>用户协议</font>》"));
		profileView.setOnClickListener(this);
		
		//登录
		view.findViewById(R.id.login).setOnClickListener(this);
		mUsername = (EditText) view.findViewById(R.id.username);
		mCode = (EditText) view.findViewById(R.id.passwd);
		mCheckBtn = (TextView) view.findViewById(R.id.checkCode);
		// Assigned before the listeners below are registered, because they reference it.
		actionbar_input_clear =  view.findViewById(R.id.actionbar_input_clear);
		actionbar_input_clear.setOnClickListener(this);
		mCheckBtn.setOnClickListener(this);
		
		 //取消关闭按钮
		view.findViewById(R.id.exit).setOnClickListener(this);
		
		//输入框文字改变
		mUsername.addTextChangedListener(new SimpleTextWatcher(mUsername){
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// The clear button is shown only while the username field has text.
				if (s.length() == 0) {
					actionbar_input_clear.setVisibility(View.GONE);
				}else{
					actionbar_input_clear.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the clear button even when there is text; regaining focus
				// shows it again only if text is present.
				if (!hasFocus) {
					actionbar_input_clear.setVisibility(View.GONE);
				}else{
					if (mUsername.getText().length() != 0) {
						actionbar_input_clear.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		mCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the Done action triggers login, but returning true consumes every editor
				// action.
				switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					login();
						break;
				}
				return true;
			}
		});
		// Prefills the username that handleLoginResult saved after an earlier successful login,
		// and moves focus to the code field.
		SharedPreferences pre = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
		if(pre.getString("username", null) != null){
			mUsername.setText(pre.getString("username", null));
			mCode.requestFocus();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			getActivity().finish();
			break;
		case R.id.actionbar_input_clear:
			mUsername.setText("");
			break;
		case R.id.checkCode:
			EventReporter.trackEvent(getActivity(), "account_code");
			getCheckCode();
			break;
		case R.id.login:
			login();
			break;
		case R.id.profile:
			// The agreement page is built from the api.host system property, falling back to the
			// given host.
			Navigator.openNewsUrl(getActivity(), System.getProperty("api.host", "http://api.portal.example") + "/more/useragreement/");
		default:
			break;
		}
	}

	//短信验证码倒计时
	Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			time++;
			mCheckBtn.setText(getTime());
			if (time < 60) {
				mHandler.sendEmptyMessageDelayed(0, 1000);
			} else {
				mCheckBtn.setText("获取验证码");
				mCheckBtn.setEnabled(true);
			}

			return true;
		}
	});
	private View actionbar_input_clear;

	/**
	 * Only the length is checked, so any 11-character entry passes, while a 10-character one is
	 * rejected. The progress dialog is dismissed in onFinish whatever the result.
	 */
	private void getCheckCode() {

		final int mobile_length = mUsername.getText().toString().length();
		if (mobile_length == 0) {
			ToastUtil.showCenter("请输入手机号");

			return;
		}
		if (mobile_length != 11) {
			ToastUtil.showCenter("请输入正确的手机号");

			return;
		}
		mProgressDialog = ProgressDialog.show(getActivity(), "", "登录中...", false, true);
		RequestParams params = new RequestParams();
		params.put("mobile", mUsername.getText().toString());
		HttpClient.post("auth/sendMobileLoginCode",params,new ResponseCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				Activity activity = getActivity();
				// Skips the toast and countdown if the host activity is already destroyed.
				if(!StatusBarUtil.isActivityDestroyed(activity)){
					ToastUtil.showLoginToast(activity);
					time = 0;
					// The button stays disabled while the countdown runs, and a tick left by an
					// earlier request is dropped, so only one tick chain runs.
					mCheckBtn.setEnabled(false);
					mCheckBtn.setText(getTime());
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessageDelayed(0, 1000);
				}
			}

			@Override
			public void onFinish() {
				if(isAdded() && mProgressDialog != null){
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}

			@Override
			public void onFailure() {
				// Error code 20023 shows the same dialog that LoginTask shows for its code -1.
				if(isAdded() && getErrorCode() == 20023){
					new BlockadeAccountCustomDialog(getActivity()).show();
				}
			}
		});
		

	}
	private String getTime() {
		// With time at 0 this gives "60s", the label shown as soon as the code is sent.
		return (60 - time) + "s";
	}

	/**
	 * Applies the same checks as getCheckCode and also requires a non-empty code. The thread-pool
	 * executor lets the task run beside other AsyncTasks instead of queuing behind them.
	 */
	private void login() {
		if(logining){
			ToastUtil.showCenter("请稍等");
			return;
		}
		final int mobile_length = mUsername.getText().toString().length();
		if (mobile_length == 0) {
			ToastUtil.showCenter("请输入手机号");

			return;
		}
		if (mobile_length != 11) {
			ToastUtil.showCenter("请输入正确的手机号");

			return;
		}
		if (mCode.getText().toString().length() < 1) {
			ToastUtil.showCenter("请输入密码");

			return;
		}
		
		logining = true;
		new LoginTask(this,mUsername.getText().toString(),mCode.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
	}
	
	/**
	 * Called by LoginTask for result code -1.
	 */
	protected void forbbiden(){
		new BlockadeAccountCustomDialog(getActivity()).show();
	}
	
	protected void setLogining(boolean logining) {
		this.logining = logining;
	}
	
	/**
	 * Keeps a strong reference to the fragment; UI steps also check isAdded before touching the
	 * activity.
	 */
	private static class LoginTask extends AsyncTask<Void, Object, Void>{
		private final LoginFragment fragment;
		private String username;
		private String password;
		private ProgressDialog progressDialog;
		private boolean loginSucceeded = false;
		/**
		 * Comma-separated channel ids, sent as the mycha parameter.
		 */
		private StringBuilder channelIds = new StringBuilder();
		
		public LoginTask(LoginFragment fragment,String username,String password) {
			this.fragment = fragment;
			this.username = username;
			this.password = password;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is cancelable and is dismissed in finishTask.
			progressDialog = ProgressDialog.show(fragment.getActivity(), "", "", false, true);
			//加载本地缓存频道
			loadLocalChannels();
		}
		
		/**
		 * Collects chaid values from the cached "selected" array and skips entries without one.
		 * For example, ids 3 and 7 give "3,7" once the finally block removes the trailing comma.
		 * If parsing fails partway, the ids already appended are kept.
		 */
		private void loadLocalChannels() {
			Cache cache = CacheHelper.loadCache(MyApp.getContext(), "localchannels", 0L);
			if (cache != null && !TextUtils.isEmpty(cache.getCache())) {
				
				try {
						JSONObject channels = new JSONObject(cache.getCache()); 
						JSONArray selected = channels.optJSONArray("selected"); 
						for (int i = 0; selected != null && i < selected.length(); i++) {
							JSONObject channel = selected.optJSONObject(i);
							if (channel != null) {
									int id = channel.optInt("chaid", -1);
									if (id != -1) {
										this.channelIds.append(Integer.toString(id) + ",");
									}
							}
						}
				} catch (JSONException e) {
						e.printStackTrace();
				}finally{
						if(channelIds.length() > 0){
							channelIds.deleteCharAt(channelIds.length() - 1);
						}
				}
			}
		}		
		
		@Override
		protected Void doInBackground(Void... params) {
			return loginInBackground(params);
		}
		
		/**
		 * Makes two blocking requests in order, because the second one needs the token from the
		 * first. If the login request fails, the method returns early and the channel fetch never
		 * runs. ApiException code 20023 on either request maps to result code -1.
		 */
		protected Void loginInBackground(Void... params) { 
			JSONObject loginResponse = null;
			JSONObject channelResponse = null;
			//登录接口
			try {
				RequestParams requestParams = new RequestParams();
				requestParams.put("mobile", username);
				requestParams.put("code", password);
				requestParams.put("mycha", channelIds.toString());
				loginResponse = BlockingHttpClient.requestJson(requestParams,"auth/accessToken");
				//登录
				publishProgress(new TaskResult(0, true, loginResponse));
			} catch (ApiException e) {
				e.printStackTrace();
				if(e.getCode() == 20023){
					publishProgress(new TaskResult(-1, false, e.getMessage()));
				}else{
					publishProgress(new TaskResult(0, false, e.getMessage()));
				}
				//终止
				return null;
			}
			
			//获取我的频道接口
			try {
				final RequestParams requestParams = new RequestParams();
				// The token is null if the login response lacks it.
				requestParams.put("access_token", loginResponse.optString("access_token", null));
				channelResponse = BlockingHttpClient.requestJson(requestParams,"my/getMyChannel");
				publishProgress(new TaskResult(99, true, channelResponse));
			} catch (ApiException e) {
				e.printStackTrace();
				if(e.getCode() == 20023){
					publishProgress(new TaskResult(-1, false, null));
				}else{
					publishProgress(new TaskResult(99, false, null));
				}
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// Updates arrive in publish order, so the code 0 result sets loginSucceeded before the
			// code 99 result calls returnToCaller.
			TaskResult result = (TaskResult)values[0];
			if(result.getCode() == -1){
				if(fragment != null){
					fragment.forbbiden();
				}
			}else if(result.getCode() == 0){
				if(result.isSuccess()){
					//登录结果
					handleLoginResult((JSONObject)result.getPayload());
				}else {
					if(fragment != null){
						fragment.setLogining(false);
						ToastUtil.showCenter((String)result.getPayload());
					}
				}
			}else if(result.getCode() == 99){
				if(result.isSuccess()){
					// The server channel list replaces both caches, so the next login's
					// loadLocalChannels reads it.
					String json = result.getPayload().toString();
					//保存到缓存中
					CacheHelper.saveToPreferences(MyApp.getContext(), "userchannels", json);
					CacheHelper.saveToPreferences(MyApp.getContext(), "localchannels", json);
					//返回
					returnToCaller();
				}else{
					if(fragment != null){
						fragment.setLogining(false);
						ToastUtil.showCenter("登录失败,请重试");
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			finishTask(result);
		}
		
		/**
		 * Runs after every progress update and clears logining and the dialog whether or not login
		 * succeeded.
		 */
		protected void finishTask(Void result) {
			super.onPostExecute(result);
			if(fragment != null){
				fragment.setLogining(false);
			}
			if(progressDialog != null){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		
		/**
		 * 登录结果
		 */
		private void handleLoginResult(JSONObject obj) {
			//保存用户信息到单例
			Session.user = new UserBean(obj);
			Session.token = obj.optString("access_token",null);
			
			// loginSucceeded gates returnToCaller, which otherwise leaves the screen open.
			if(Session.token != null && Session.user != null){
				loginSucceeded = true;
				
				DeviceInfo.getPrefs().edit().putString("access_token", Session.token).commit();
				DeviceInfo.getPrefs().edit().putString("user", obj.toString()).commit();
				
				if (fragment != null && fragment.isAdded()) {
					
					AccountHelper.syncCyanAccount(fragment.getActivity(),null);
		
					Activity activity = fragment.getActivity();
					
					// The server's custom message is shown only when is_first is "1" and the
					// message is non-empty; otherwise the standard success toast appears.
					JSONObject firstLoginInfoJSON = obj.optJSONObject("first_login_info");
					if(firstLoginInfoJSON != null){
						String isFirst = firstLoginInfoJSON.optString("is_first","0");
						String showMessage = firstLoginInfoJSON.optString("first_login_show_message",null);
						if(!TextUtils.isEmpty(showMessage) &&"1".equals(isFirst)){
							ToastUtil.showCenter(showMessage);
						}else{							
							ToastUtil.showIconToast(activity,"登录成功", R.mipmap.toast_icon_success);
						}
					}else{
						ToastUtil.showIconToast(activity,"登录成功", R.mipmap.toast_icon_success);
					}
					// Saved for the prefill in onViewCreated.
					SharedPreferences pre = activity.getSharedPreferences("account",Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = pre.edit();
					edit.putString("username", username);
					edit.apply();
				}
			}else{
				ToastUtil.showCenter("登录异常");
				loginSucceeded = false;
			}
		}
		
		/**
		 * 打开目标界面
		 */
		private void returnToCaller() {
			// Depends on loginSucceeded from the earlier code 0 update.
			if (fragment != null && fragment.isAdded() && loginSucceeded) {
				Activity activity = fragment.getActivity();
				
				Intent intent = activity.getIntent();
				
				// When launched with taskIntent and hashCode extras, the caller is found in
				// ActivityStack by hash code and starts taskIntent, for a result if a requestCode
				// extra is set. Either way, this activity then finishes with RESULT_OK.
				if(intent.hasExtra("taskIntent") && intent.hasExtra("hashCode")){
					Activity caller = ActivityStack.getInstance().getActivity(intent.getIntExtra("hashCode",999));
					if(caller != null){
						int requestCode = intent.getIntExtra("requestCode", -1);
						Intent taskIntent = intent.getParcelableExtra("taskIntent");
						if(requestCode != -1){
							caller.startActivityForResult(taskIntent,requestCode);
						}else{
							caller.startActivity(taskIntent);
						}
					}
				}
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}
		
		/**
		 * 任务结果
		 */
		private static class TaskResult {
			
			/**
			 * The code is 0 for login, 99 for the channel fetch and -1 for the 20023 error. The
			 * payload is the response JSON on success, and the error message or null on failure.
			 */
			private int code;
			private boolean success;
			private Object payload;
			
			public TaskResult(int code, boolean success, Object payload) {
				this.code = code;
				this.success = success;
				this.payload = payload;
			}

			public int getCode() {
				return code;
			}
			
			public boolean isSuccess() {
				return success;
			}
			
			public Object getPayload() {
				return payload;
			}
		}
	}
	
}
