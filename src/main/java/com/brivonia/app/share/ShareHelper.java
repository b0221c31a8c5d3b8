/*
 * Opens the share screen for a title, link, picture and summary, and reports a share action to the
 * server. share builds a Share model and starts ShareActivity2 from the app context, while
 * startShareActivity can also be called with an activity to get a result back. reportShareAction
 * sends the stored news id with the action type and handles the reply through its callback.
 */
package com.brivonia.app.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.brivonia.app.AppContextHolder;
import com.brivonia.http.HttpClient;
import com.brivonia.http.RequestParams;
import com.brivonia.http.ResponseCallback;
import com.brivonia.util.UriUtils;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.activity.account.AccountHelper;
import com.obvovik.news.libs.utils.PointHelper;
import com.obvovik.news.libs.utils.ReadRecord;
import com.obvovik.news.libs.model.Share;

import org.json.JSONArray;

public class ShareHelper {
	public static void share(String name,String linkUrl,String imageUrl,String content,SharePlatform platform) {
		// Passing no activity means the screen starts from the application context as a new task.
		buildAndShare(null, name, linkUrl, imageUrl, content, platform);
	}
	
	@Deprecated
	private static void buildAndShare(Activity act, final String name,
			final String linkUrl, final String imageUrl,
			final String content,SharePlatform platform) {
		Share share = new Share();
		share.setTitle(name);
		share.setShareurl(linkUrl);
		share.setSharepic(imageUrl);
		share.setSummary(content);
		startShareActivity(act, share, platform);
	}
	
	public static void startShareActivity(Activity act, Share share,SharePlatform platform){
		String imgPath = share.getSharepic();
		// The screen opens only when the picture is empty or not a file URI; with a file URI
		// picture the call does nothing.
		if(TextUtils.isEmpty(imgPath) || !UriUtils.isFileUri(imgPath)){
			if(act==null){
				Intent intent = new Intent(AppContextHolder.getInstance().getContext(),ShareActivity2.class);
				intent.putExtra("shareModel", share);
				if(platform !=null)intent.putExtra("platform", platform.getCode());
				// Android needs this flag to start an activity from a non-activity context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				AppContextHolder.getInstance().getContext().startActivity(intent);
			}else{
				Intent intent = new Intent(act,ShareActivity2.class);
				intent.putExtra("shareModel", share);
				if(platform !=null)intent.putExtra("platform", platform.getCode());
				// Request code 1007 lets the caller's onActivityResult recognize the return from
				// the share screen.
				act.startActivityForResult(intent, 1007);
			}
		}
	}
	
	public static void reportShareAction(String actionType) {
		// Null if no id was saved under SHARE_NID.
		String nid = DeviceInfo.getPrefs().getString("SHARE_NID",
				null);
		RequestParams params = new RequestParams();
		params.putString("action_type", actionType);
		params.putString("nid", nid);
		
		HttpClient.postSigned("my/userOperation",
				params, new ResponseCallback() {
					
					@Override
					public void onDataArray(JSONArray data) {
						// On success, clears the stored profile refresh mark and shows the points
						// from the returned array under the share-reward label.
						AccountHelper.clearRefreshMark("profile_refresh_timemillis");
						PointHelper.showTaskPoints(data, "分享奖励");
					}
					
					@Override
					protected boolean shouldShowError() {
						return false;
					}
					
					@Override
					public void onErrorCode(int errorCode) {
						// For code 10031, marks the finish-toast record as read if today's entry
						// is not yet marked.
						if (errorCode == 10031) {
							boolean read = ReadRecord.isReadToday("jifen_status_finish_toast_",
									"read");
							if (!read) {
								ReadRecord.markRead("jifen_status_finish_toast_", "read");
							}
						}
					}
					
					@Override
					public boolean shouldIgnoreCode(int code) {
						// Answers true for every code it is given.
						return true;
					}
				});
	}
}
