/*
 * Extends the web activity so that, after each page finishes loading, a prompt to turn push
 * notifications back on appears whenever the stored "umeng_push_is_off" preference is true. The
 * prompt's OK button opens the notification settings.
 */
package com.obvovik.news.libs.activity.task;

import android.view.View;
import android.webkit.WebView;

import com.brivonia.app.web.WebActivity;
import com.brivonia.notify.NotificationSettings;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.dialog.OpenPushDialog;

public class TaskActivity extends WebActivity {

	private OpenPushDialog pushDialog;
	
	@Override
	public void onPageFinished(WebView view, String url) {
		if(DeviceInfo.getPrefs().getBoolean("umeng_push_is_off", false)){
			// One dialog instance is reused across page loads. Only the cancel button drops the
			// reference, so the next load after a cancel builds a new dialog. Both listeners are
			// set again on every load.
			if(pushDialog == null){
				pushDialog = new OpenPushDialog(getHostActivity());
			}
			pushDialog.setOkListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NotificationSettings.open(TaskActivity.this);
					pushDialog.dismiss();
				}
			});
			pushDialog.setCancelListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(pushDialog != null){
						pushDialog.dismiss();
						pushDialog = null;
					}
				}
			});
			pushDialog.show();
		}
	}

}
