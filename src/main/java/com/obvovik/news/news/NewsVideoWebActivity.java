/*
 * A web article screen that reports a read after a timed delay and warns about mobile data. Once
 * the page is visible, the article detail is present and isUserFinished is false, start posts this
 * activity as a Runnable after the article's read-success seconds, and run then submits the read.
 * The timer is cancelled in onStop and armed again from onStart. A bus event with type 3 and code
 * 104 rechecks the connection and hides or shows the mobile-network dialog.
 */
package com.obvovik.news.news;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.squareup.otto.Subscribe;
import com.brivonia.app.event.EventBus;
import com.brivonia.app.event.EventMessage;
import com.brivonia.app.stack.StatusBarUtil;
import com.obvovik.news.model.Article;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.network.ConnectType;
import com.brivonia.network.NetworkUtils;
import com.obvovik.news.libs.activity.TickListener;
import com.obvovik.news.libs.common.DeviceInfo;

public class NewsVideoWebActivity extends NewsWebActivity implements TickListener, Runnable {
	
	/**
	 * Built on the constructing thread's looper, which for an activity is the main thread, so run
	 * executes there.
	 */
	private Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback(){
		@Override public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventBus.getInstance().register(this);
	}
	
	@Override
	protected void onArticle(Article detail) {
		super.onArticle(detail);
		start();
	}
	
	@Override
	public void onPageCommitVisible(WebView view, String url) {
		super.onPageCommitVisible(view, url);
		final ConnectType type = NetworkUtils.getConnectType(this);
		if(type == ConnectType.CONNECT_TYPE_MOBILE){
			tellUserNet();
		}
		// start is called from onArticle, onStart and here, and it arms the timer only once this
		// flag is true.
		mReady = true;
		start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		start();
	}
	
	@Override
	protected int getType() {
		return 2;
	}
	
	private Dialog mMobileNetworkDialog = null;
	/**
	 * Set when the user taps the acknowledge button. It lasts only for this activity instance,
	 * unlike the preference written by the other button.
	 */
	private boolean mUserKnowNet = false;
	
	private boolean mReady = false;
	
	@Subscribe
	public void onEventer(EventMessage event) {
		if (event.getType() == 3 && event.getCode() == 104) {
			ConnectType type = NetworkUtils.getConnectType(this);
			if (type == ConnectType.CONNECT_TYPE_WIFI) {
				hideDialog();
			} else if (type == ConnectType.CONNECT_TYPE_MOBILE) {
				if (!StatusBarUtil.isActivityDestroyed(this)) {
					tellUserNet();
				}
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Removes any pending read timer so that none fires while stopped; onStart arms it again.
		mHandler.removeCallbacks(this);
	}
	
	private void start(){
		if(mReady && !isUserFinished()){
			Article detail = getDetail();
			if(null != detail){
				// The duration is in seconds, so "30" gives 30000 ms. 0, or no whole number
				// (empty, missing), disables the timer.
				int time_len = 0;
				try {
					time_len = Integer.valueOf(detail.getSecondsForReadSuccess());
				} catch (NumberFormatException e) {
				}
				if(time_len != 0){
					mHandler.postDelayed(this, time_len * 1000);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getInstance().unregister(this);
		super.onDestroy();
		hideDialog();
	}
	
	@Override
	protected void onScrollHeight(float y) {
	}

	protected void hideDialog() {
		if (null != mMobileNetworkDialog) {
			mMobileNetworkDialog.dismiss();
			mMobileNetworkDialog = null;
		}
	}

	private void tellUserNet() {
		// Shows at most one dialog at a time, and only if the stored preference still allows it
		// and the user has not acknowledged it on this screen.
		if (null == mMobileNetworkDialog && DeviceInfo.getPrefs().getBoolean("toast_net_is_not_wifi", true) && !mUserKnowNet) {
			mMobileNetworkDialog = new AlertDialog.Builder(this).setTitle("提醒").setMessage(
					"您现在使用的是手机网络，请注意流量哦。").setPositiveButton("知道了",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mUserKnowNet = true;
							mMobileNetworkDialog = null;
						}
					}).setNegativeButton("本次不再提醒",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							mMobileNetworkDialog = null;
							// Turns the warning off across sessions by writing false to the
							// preference that tellUserNet checks.
							DeviceInfo.getPrefs().edit().putBoolean("toast_net_is_not_wifi", false).apply();
						}
					}).setCancelable(false).create();
			mMobileNetworkDialog.show();
		}
	}

	@Override
	public void run() {
		if(null != getDetail()){
			if(!StatusBarUtil.isActivityDestroyed(NewsVideoWebActivity.this)){
				// 发布阅读时长
				submitRead();
			}
			// Clears any other pending run of this callback once the read is handled.
			mHandler.removeCallbacks(this);
		}
		
	}

	@Override
	public void onTick(long duration) {
		ToastUtil.showBottom("开始计算...时长:"+duration);
		// The duration is in seconds, like the value start reads, and is converted to
		// milliseconds.
		mHandler.postDelayed(this, duration * 1000);
	}
}
