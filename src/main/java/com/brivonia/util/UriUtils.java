package com.brivonia.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import com.brivonia.app.AppContextHolder;

import java.io.File;

public class UriUtils {

    /**
     * The file is named after the resource entry plus imageFormatSuffix and always encoded as PNG
     * at quality 100, whatever the suffix says. Returns null when saving fails.
     */
    public static File saveResourceToFile(Context context, int resId, String imageFormatSuffix) {
        Resources res = context.getResources();
        String resName = res.getResourceEntryName(resId);

        File imageFile = new File(Environment.getExternalStorageDirectory(),
                resName + imageFormatSuffix);
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);

        if (BitmapUtils.saveBitmap(bitmap, imageFile, Bitmap.CompressFormat.PNG, 100)) {
            return imageFile;
        } else {
            return null;
        }
    }


    public static boolean isResourceUri(String uri) {
        return uri != null && uri.length() != 0
                && (uri.startsWith("mipmap://") || uri.startsWith("drawable://"));
    }

    public static boolean isNetworkUri(String uri) {
        return URLUtil.isNetworkUrl(uri);
    }

    public static int getResourceIdFromUri(String uri) {
        String[] uriPieces = uri.split("://");
        int id = AppContextHolder.getInstance().getContext().getResources().getIdentifier(uriPieces[1], uriPieces[0], AppContextHolder.getInstance().getContext().getPackageName());
        return id;
    }

    /**
     * 是否存在本地媒体
     */
    public static boolean isLocalFile(String mediaUrl) {
        // Stays false for null, missing paths and directories.
        boolean bExist = false;
        if (mediaUrl != null) {
            try {
                File file = new File(mediaUrl);
                if (file.exists() && file.isFile()) {
                    bExist = true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bExist;
    }

    public static boolean isFileUri(String uri) {
        return URLUtil.isFileUrl(uri);
    }

    /**
     * 转成 URI
     *
     * @param file 文件
     * @return URI
     */
    public static Uri toUri(File file) {
        return Uri.fromFile(file);
    }
}
