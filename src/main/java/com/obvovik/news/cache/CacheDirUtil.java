package com.obvovik.news.cache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's own folders on external storage that count as cache: they are sized and cleared with it.
 */
public class CacheDirUtil {

    public static File getCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

    public static File getDownloadDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }
}
