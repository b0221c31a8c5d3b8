/*
 * Lazily created singleton that runs each batch as one task on a fixed pool of three threads.
 * Every call builds a fresh config with the manager's handler, the given directory and one retry.
 */
package com.brivonia.app.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {
    private static volatile DownloadManager instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Takes the looper of the thread that first creates the singleton, so completion callbacks run
     * on that thread.
     */
    private final Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null)
                    instance = new DownloadManager();
            }
        }
        return instance;
    }

    private DownloadManager() {
    }

    public void download(Context context, List<DownloadItem> items, DownloadCallback callback, String downloadCacheDir) {
        // Null or empty lists return without calling the callback.
        if (items == null || items.isEmpty()) return;
        DownloadConfig config = new DownloadConfig(context, handler, downloadCacheDir);
        config.setRetryCount(1);
        executor.execute(new DownloadTask(items, config, callback));
    }



}
