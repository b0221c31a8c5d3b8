/*
 * Optional-update prompt. "Update now" installs an APK already downloaded for this version, or
 * else starts the ApkDownloader made in the constructor. "Later" appears only when forceUpdate is
 * "n" and records the current time, so UpdateChecker.isUpdateCheckDue stays false for 24 hours.
 * The dialog cannot be cancelled with back and drops its reference when dismissed.
 */
package com.obvovik.news.libs.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brivonia.util.AppUtils;
import com.obvovik.news.libs.common.DeviceInfo;

import java.io.File;

public class UpdateDialog implements DialogInterface.OnDismissListener {
    private AlertDialog dialog;
    private Context context;
    private final Version version;
    private ApkDownloader downloader;

    public UpdateDialog(Context context, Version version) {
        this.context = context;
        this.version = version;
        // The downloader is made here, so its handler binds to the looper of the thread running
        // this constructor, not the one that later taps the button.
        downloader = new ApkDownloader(context, version);
    }

    public void show() {
        // Versions with code 1 or below show nothing.
        if (version.getVersionCode() > 1) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle("温馨提示！");
            dialog.setMessage("您当前的版本是：" + AppUtils.getVersionName(context) + "，发现新版本：" + version.getVersionName() + "，建议更新最新版本！");
            dialog.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    File file = ApkDownloader.getApkFile(version);
                    if (file.exists() && file.isFile()) {
                        AppUtils.installApk(context, file.getPath());
                    } else {
                        downloader.download();
                    }
                }
            });

            if ("n".equals(version.getForceUpdate())) {
                dialog.setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Saving "now" under the shared key delays the next automatic check by a
                        // day.
                        DeviceInfo.getPrefs().edit().putLong(UpdateChecker.LAST_UPDATE_CHECK, System.currentTimeMillis()).apply();
                    }
                });
            }
            this.dialog = dialog.create();
            this.dialog.setOnDismissListener(this);
            this.dialog.setCancelable(false);
            this.dialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the reference once dismissed; nothing else here reads it.
        this.dialog = null;
    }
}
