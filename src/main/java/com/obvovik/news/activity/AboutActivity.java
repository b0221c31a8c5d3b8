/*
 * Shows the about screen: the version name, an update button that is hidden while a stored
 * preference flag is set, and buttons that open other apps by package id. Tapping the icon shows a
 * build toast. When a channel is set, it shows the channel and version code; otherwise it shows
 * Debug or Release, depending on whether LogUtil logging is on, followed by the version code.
 */
package com.obvovik.news.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvovik.news.R;
import com.obvovik.news.activity.abstracts.BaseActionBarActivity;
import com.brivonia.util.AppUtils;
import com.obvovik.news.libs.common.DeviceInfo;
import com.obvovik.news.libs.update.UpdateChecker;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.app.util.log.LogUtil;

public class AboutActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about, false);
        setTitle("关于我们");
        TextView version = (TextView) findViewById(R.id.version_name);
        // Prefixes V to the version name, e.g. 2.3.1 is shown as V2.3.1.
        version.setText("V" + AppUtils.getVersionName(this));
        findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String channel = DeviceInfo.getChannel();
                if (!TextUtils.isEmpty(channel)) {
                    ToastUtil.showCenter(channel + "(" + DeviceInfo.getVersionCode(AboutActivity.this) + ")");
                } else {
                    int versionCode = DeviceInfo.getVersionCode(AboutActivity.this);
                    // The label follows LogUtil.isEnabled, e.g. version code 57 with logging off
                    // gives Release(57).
                    String debug = "";
                    if (LogUtil.isEnabled())
                        debug = "Debug(" + versionCode + ")";
                    else
                        debug = "Release(" + versionCode + ")";
                    if ("http://api.portal.example/api/".equals("http://test.portal.example/api/")) {
                        debug += "测试服";
                    }
                    ToastUtil.showCenter(debug);
                }
            }
        });
        View update = findViewById(R.id.update);
        // The flag defaults to false, so the update entry is visible unless the preference was
        // stored as true.
        boolean reviewing = DeviceInfo.getPrefs().getBoolean("reviewing_119", false);
        if (reviewing) {
            update.setVisibility(View.GONE);
        } else {
            update.setVisibility(View.VISIBLE);
        }
        update.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                UpdateChecker.checkUpdate(AboutActivity.this, true);
            }
        });
        findViewById(R.id.bind_wx).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Puts the app name on the clipboard and shows the hint toast before launching the
                // app with that package id.
                copy(AboutActivity.this, "公众号已复制", getResources().getString(R.string.app_name));
                AppUtils.launchApp("com.tencent.mm", AboutActivity.this);
            }
        });

        findViewById(R.id.bind_wb).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.launchApp("com.sina.weibo", AboutActivity.this);
            }
        });
    }

    /**
     * Copies content as plain text with no label and then toasts the hint; null or empty content
     * does nothing, not even the toast.
     */
    public static void copy(Context context, String hint, String content) {
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, content));
            ToastUtil.showCenter(hint);
        }
    }

}
