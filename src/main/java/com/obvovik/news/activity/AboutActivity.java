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
import com.obvovik.news.config.AppPreferences;
import com.obvovik.news.update.UpdateChecker;
import com.obvovik.news.util.AppInstallUtils;
import com.obvovik.news.util.ToastUtils;
import com.obvovik.news.util.log.AppLogger;

public class AboutActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about, false);
        setTitle("关于我们");
        TextView version = (TextView) findViewById(R.id.version_name);
        version.setText("V" + AppInstallUtils.getVersionName(this));
        // A tap shows a toast: the channel plus the version code when a channel is stored,
        // otherwise the build type (Debug or Release) with the version code.
        findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String wx = AppPreferences.getChannel();
                if (!TextUtils.isEmpty(wx)) {
                    ToastUtils.showToast(wx + "(" + AppInstallUtils.getVersionCode(AboutActivity.this) + ")");
                } else {
                    int versionCode = AppInstallUtils.getVersionCode(AboutActivity.this);
                    String debug = "";
                    if (AppLogger.isDebug())
                        debug = "Debug(" + versionCode + ")";
                    else
                        debug = "Release(" + versionCode + ")";
                    if ("http://api.portal.example/api/".equals("http://test.portal.example/api/")) {
                        debug += "测试服";
                    }
                    ToastUtils.showToast(debug);
                }
            }
        });
        View update = findViewById(R.id.update);
        // The update entry is hidden while "reviewing_119" is true. The default is false, so the
        // entry shows when the flag was never stored.
        boolean reviewing = AppPreferences.getPreferences().getBoolean("reviewing_119", false);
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
        // Copies the app name to the clipboard, toasts that the account name was copied, then
        // opens the app with package com.tencent.mm.
        findViewById(R.id.bind_wx).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                copy(AboutActivity.this, "公众号已复制", getResources().getString(R.string.app_name));
                AppInstallUtils.openApp("com.tencent.mm", v.getContext());
            }
        });

        findViewById(R.id.bind_wb).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppInstallUtils.launchApp(v.getContext(), "com.sina.weibo");
            }
        });
    }

    /**
     * Null or empty content does nothing: the clipboard is left untouched and no toast appears.
     */
    public static void copy(Context context, String hint, String content) {
        if (!TextUtils.isEmpty(content)) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText(null, content));
            ToastUtils.showToast(hint);
        }
    }

}
