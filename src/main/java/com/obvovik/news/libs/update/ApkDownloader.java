/*
 * Downloads an APK for a given Version and shows its progress in a dialog that the back key cannot
 * close. download() builds the dialog and then starts a worker thread. The thread streams the file
 * into a timestamped temp file in the public Downloads folder. It talks to the UI only through the
 * handler: message 1 refreshes the progress, 2 carries the final path to install, and 3 reports a
 * network failure. When the download finishes, the temp file is renamed to the per-version name
 * from getApkFile, so UpdateActivity and UpdateDialog can find it and install it without
 * downloading again.
 */
package com.obvovik.news.libs.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivonia.app.AppContextHolder;
import com.brivonia.app.util.ToastUtil;
import com.brivonia.util.AppUtils;
import com.obvovik.news.libs.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloader {
    /**
     * Base path shared by the temp and final files. Temp files append the current millis, as in
     * ".../<package>_.apk<millis>". getApkFile swaps "_.apk" for "_<versionName>.apk", so version
     * "2.1" gives ".../<package>_2.1.apk".
     */
    private static final String apkPathPrefix = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + AppUtils.getAppPackageName() + "_.apk";
    private final Context context;
    private final Version version;
    private TextView progressText;
    private AlertDialog dialog;
    /**
     * Written by the worker thread and read in the handler's case 1 to drive the bar and the
     * percentage text.
     */
    private int progress;
    private ProgressBar progressBar;
    /**
     * Set only by the Cancel button. It ends the write loop, and the handler's case 2 checks it to
     * skip installing.
     */
    private boolean cancelled = false;

    public ApkDownloader(Context context, Version version) {
        this.context = context;
        this.version = version;
    }

    /**
     * Call this on a thread that can show dialogs. The dialog is shown before the thread starts,
     * so the progress views exist before the first progress message arrives.
     */
    public void download() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");

        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        progressText = (TextView) view.findViewById(R.id.tv_progress);
        builder.setView(view);

        // "n" marks an optional update, and only then is there a Cancel button. With
        // setCancelable(false), a forced update leaves no way to close the dialog.
        if ("n".equals(version.getForceUpdate())) {
            // 默认点击按钮方法为取消

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // 设置取消状态
                    dialogInterface.dismiss();
                    //设置为用户主动取消
                    cancelled = true;
                }
            });
        }

        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        startDownload();
    }

    /**
     * The handler is built during construction with Looper.myLooper(), so its messages run on the
     * thread that created this object. That thread needs a looper, in practice the UI thread, for
     * the views to be touched safely.
     */
    private Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress); // 进行设置
                    progressText.setText(progress + "%");
                    break;
                // msg.obj is the renamed APK path. The dialog is dismissed either way, but the
                // install only starts if the user did not cancel.
                case 2:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (!cancelled) {
                        AppUtils.installApk(AppContextHolder.getInstance().getContext(), (String) msg.obj);
                    }
                    break;
                case 3:
                    ToastUtil.showCenter("网络异常，请稍候再试");
                    break;
                default:
                    break;
            }

            return true;
        }
    });

    private void startDownload() {
        new Thread(new Runnable() {
            public void run() {
                // A fresh timestamped name per run, so a leftover temp file from an earlier run is
                // never overwritten.
                final File tempFile = new File(apkPathPrefix + System.currentTimeMillis());
                try {
                    URL url = new URL(version.getUrl());
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();

                    // The Downloads directory is created if missing, before the FileOutputStream
                    // opens a file inside it.
                    File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // 文件路径
                    final File target = new File(tempFile.getPath());
                    FileOutputStream fos = new FileOutputStream(target);

                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    // 写入到文件中
                    do {
                        // A read of zero or less is taken as end of stream and handled below,
                        // before any write.
                        int numread = is.read(buf);
                        count += numread;
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        handler.sendEmptyMessage(1);
                        if (numread <= 0) {
                            // 下载完成
                            final File destFile = getApkFile(version);
                            // The file is renamed to the per-version name that later update checks
                            // look for. If the rename fails, the temp file is installed directly.
                            // On success the path goes through message 2, so the dialog is
                            // dismissed and the cancel flag is honoured.
                            final boolean renamed = target.renameTo(destFile);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!renamed) {
                                            AppUtils.installApk(AppContextHolder.getInstance().getContext(), target.getPath());
                                        } else {
                                            Message.obtain(handler, 2, destFile.getPath()).sendToTarget();
                                        }
                                    } catch (SecurityException | NullPointerException e) {
                                        ToastUtil.showResource(R.string.install_error);
                                    }
                                }
                            });
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);

                    } while (!cancelled);// 点击取消就停止下载.

                    fos.close();
                    is.close();
                } catch (Exception e) {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }
    /**
     * The stable per-version APK path. Callers check whether it exists to decide between
     * installing and downloading.
     */
    public static File getApkFile(Version version) {
        return new File(apkPathPrefix.replace("_.apk", "_" + version.getVersionName() + ".apk"));
    }
}
