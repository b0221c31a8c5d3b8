/*
 * Answers questions about this app and other installed ones through the PackageManager and
 * ActivityManager, and starts activities that launch apps, open URLs or install an APK. Methods
 * with no Context argument use the context held by AppContextHolder, so that holder must be set up
 * before they are called.
 */
package com.brivonia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.brivonia.app.AppContextHolder;

import java.io.File;
import java.util.List;

/**
 * Questions about this app and other installed apps.
 */
public class AppUtils {

    public static String getAppPackageName() {
        return AppContextHolder.getInstance().getContext().getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            // versionName comes from the manifest and may itself be null; the empty string covers
            // only a package that cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The uid of this app, or -1 when it cannot be read. */
    public static int getAppUid(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Whether the package is installed. */
    public static boolean isAvailable(String packageName) {
        try {
            // Flags 0 fetch only basic info, and the result is ignored: whether the lookup throws
            // is the answer. From Android 11 on, package visibility rules can make an installed
            // package look missing here.
            AppContextHolder.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean anyAvailable(String... packageNames) {
        // Stops at the first installed package; called with no names it returns false.
        for (String packageName : packageNames) {
            if (isAvailable(packageName)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the package's launcher activity; does nothing when it is not installed. */
    public static void launchApp(String packageName, Activity activity) {
        // getLaunchIntentForPackage gives null both for a missing package and for one with no
        // launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    public static void openInBrowser(Activity activity, String url) {
        try {
            // A URL that no installed app can open is only logged; the caller is not told.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Whether a process of the package is running in the foreground. */
    public static boolean isAppForeground(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, and newer Android versions list only the
        // caller's own processes, so for another package this can report false.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The whole process name must equal the package, so only the default process
                // counts; a process named like "pkg:push" does not match.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the system installer for the APK at the given path. */
    public static void installApk(Context context, String apkPath) {
        File apk = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a context that is not an Activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
