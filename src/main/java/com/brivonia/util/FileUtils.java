/*
 * Helpers for app file storage: resolving and creating a directory under external storage, copying
 * and writing files, recursive cleanup and size totals, and fixing image file extensions from
 * decoded headers. The methods do not call one another and share no state. Errors are mostly
 * reported as null or false after printing the stack trace. getExternalDirPath is the one method
 * that throws.
 */
package com.brivonia.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.brivonia.app.AppContextHolder;
import com.brivonia.exception.ApiException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    /**
     * 根据指定目录获取目录路径。优先使用外部缓存目录。
     *
     * @param dir 目录名
     * @return 目录路径
     */
    public static String getExternalDirPath(String dir) throws ApiException {
        // Prefers the app's external cache directory and falls back to the external storage root
        // when that directory is unavailable (null).
        Context context = AppContextHolder.getInstance().getContext();
        File baseFile = context.getExternalCacheDir();
        if (baseFile == null) {
            baseFile = Environment.getExternalStorageDirectory();
        }
        File file = new File(baseFile, dir);

        // Throws if the directory is missing and cannot be created, or if storage is not mounted.
        // Because of short-circuiting, mkdirs runs only when the directory does not exist yet.
        if ((!file.exists() && !file.mkdirs()) ||
                !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ) {
            throw new ApiException("无法访问存储卡");
        }
        // The trailing separator lets callers append a file name directly, e.g. "<base>/images/" +
        // "a.png".
        return file.getAbsolutePath() + File.separator;
    }

    /**
     * Copies in 2048-byte chunks to a file of the same name inside destDir, replacing any existing
     * one. Returns null on any open, read or write failure. The two streams are closed in separate
     * try blocks, so a failure closing one still closes the other.
     */
    public static File copyFileToDir(File file, File destDir) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        File dest = null;

        try {
            dest = new File(destDir, file.getName());
            inputStream = new FileInputStream(file);
            outputStream = new FileOutputStream(dest);

            byte[] buffer = new byte[2048];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return dest;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
            try {
                if (outputStream != null) outputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean writeBytesToFile(byte[] content, String filePath) {
        // Null or empty content returns false without creating or truncating the target file.
        if (content == null || content.length == 0) return false;
        FileOutputStream fos = null;
        try {
            // Opening the stream replaces any existing file at the path.
            fos = new FileOutputStream(filePath);
            fos.write(content);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String getTimestamp() {
        return Long.toString(System.currentTimeMillis());
    }

    public static boolean isExistingFile(String filepath) {
        File file = new File(filepath);
        return file.exists() && file.isFile();
    }

    /**
     * Deletes files older than timestamp throughout the tree, then tries to remove each directory.
     * A directory delete succeeds only when it is empty, so the return value is true only if
     * everything was removed. A non-existent path returns false.
     */
    public static boolean deleteFilesModifiedBefore(File fileOrDirectory, long timestamp) {
        if (fileOrDirectory.exists()) {
            File[] files = fileOrDirectory.listFiles();
            // listFiles returns null for a plain file, so a file passed in directly is deleted
            // without checking its time.
            if (files == null) return fileOrDirectory.delete();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // The recursive call ends by trying to delete the subdirectory itself, and its
                    // result is not used here.
                    deleteFilesModifiedBefore(files[i], timestamp);
                } else {
                    if (files[i].lastModified() < timestamp) files[i].delete();
                }
            }
        }
        return fileOrDirectory.delete();
    }

    /**
     * Sums file lengths recursively. Null, missing and plain-file arguments give 0. Example: a
     * directory holding a 100-byte file and a subdirectory with a 50-byte file gives 150.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) return 0;
        File[] fileList = file.listFiles();
        if (fileList == null) return 0;

        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size += getFolderSize(fileList[i]);
            } else {
                size += fileList[i].length();
            }
        }
        return size;
    }

    /**
     * Checks direct children only and compares path strings exactly, so a relative path will not
     * match the absolute path of the same file.
     */
    public static boolean containsFile(File file, File dirToScan) {
        File[] files = dirToScan.listFiles();
        if (files == null) return false;
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null && files[i].getPath().equals(file.getPath())) {
                return true;
            }
        }
        return false;
    }

    public static Uri toFileUri(String path) {
        return path.startsWith("file:") ? Uri.parse(path) : Uri.parse("file://" + path);
    }

    public static File addImageExtension(@NonNull File imageFile) {
        // inJustDecodeBounds reads only the header to fill outMimeType, without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), options);
        String path = imageFile.getPath();
        File newFile;

        if ("image/png".equals(options.outMimeType)) {
            if (!path.endsWith(".png") && !path.endsWith(".PNG")) {
                newFile = new File(path + ".png");
                if (imageFile.renameTo(newFile)) {
                    return newFile;
                }
            }
        } else if ("image/jpg".equals(options.outMimeType)) {
            if (!path.endsWith(".jpg") && !path.endsWith(".JPG")) {
                newFile = new File(path + ".jpg");
                if (imageFile.renameTo(newFile)) {
                    return newFile;
                }
            }
        } else if ("image/jpeg".equals(options.outMimeType)) {
            // JPEG files already ending in .jpg are accepted too. Otherwise ".jpeg" is appended,
            // e.g. "/x/photo" becomes "/x/photo.jpeg".
            if (!path.endsWith(".jpeg") && !path.endsWith(".JPEG") && !path.endsWith(".jpg") && !path.endsWith(".JPG")) {
                newFile = new File(path + ".jpeg");
                if (imageFile.renameTo(newFile)) {
                    return newFile;
                }
            }
        }
        // Reached for unrecognized or unreadable images, names that already have the extension,
        // and failed renames.
        return imageFile;
    }
}
