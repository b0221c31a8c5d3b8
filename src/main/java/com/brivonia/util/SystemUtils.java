/*
 * Device and screen helpers: dp to px conversion, lazily cached real screen size, a stored status
 * bar height, and carrier naming from the SIM operator code. It also captures the activity's
 * window, blurs it, and stores it as "cache.blur" in the app files directory. getBlurCachePath
 * returns a file URI for that same name, so readers should call it after blurActivity has finished
 * writing.
 */
package com.brivonia.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.brivonia.app.AppContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SystemUtils {
    /**
     * 0 means not read yet. Both fields are set together by initScreenSize on first access from
     * either getter.
     */
    private static int screenWidth;
    private static int screenHeight;

    public static int dpToPx(Context context, float dp) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 1.5 dp at density 3 gives
        // (int)(4.5 + 0.5) = 5.
        return (int) (dp * dm.density + 0.5f);
    }

    public static int getScreenWidth() {

        if (screenWidth == 0) {
            initScreenSize();
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            initScreenSize();
        }
        return screenHeight;
    }

    public static void saveStatusBarHeight(int height) {
        Context context = AppContextHolder.getInstance().getContext();
        SharedPreferences pref = context.getSharedPreferences("_system_properties", Context.MODE_PRIVATE);
        // commit writes synchronously on the calling thread, and its result is not checked.
        pref.edit().putInt("_system_property_status_bar_height", height).commit();
    }

    private static void initScreenSize() {
        Context context = AppContextHolder.getInstance().getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // getRealSize includes system bar areas; the older getSize fallback reports the usable
            // area only.
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        screenWidth = point.x;
        screenHeight = point.y;
    }

    public static void blurActivity(Activity activity) {
        blurActivityWithScale(activity, 3);
    }

    public static void blurActivityWithScale(final Activity activity, final float scale) {
        // The previous blur file is deleted first, so any failed or skipped run leaves no stale
        // image behind the path from getBlurCachePath.
        File blurImageFile = new File(activity.getFilesDir(), "cache.blur");
        if (blurImageFile.exists() && blurImageFile.isFile()) {
            blurImageFile.delete();
        }
        View currentView = activity.getWindow().getDecorView();
        // A window still in its first layout (login asked for from a page being created) has no
        // size yet and nothing to blur; createBitmap would throw for it.
        if (currentView.getWidth() == 0 || currentView.getHeight() == 0) {
            return;
        }
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and the capture has no need for
        // alpha.
        Bitmap bkg = Bitmap.createBitmap(currentView.getWidth(), currentView.getHeight(), Bitmap.Config.RGB_565);
        currentView.draw(new Canvas(bkg));

        // Downscaling before blurring cuts the work, e.g. scale 3 turns 1080x1920 into 360x640
        // before the radius-10 blur.
        Bitmap bm = BitmapUtils.scaleBitmap(
                bkg,
                (int) (bkg.getWidth() / scale),
                (int) (bkg.getHeight() / scale));

        if (bm == null) {
            Log.i("SystemUtils", "转换位图失败");
            return;
        }

        try {
            bkg = BitmapUtils.blur(bm, 10);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The scaled bitmap is freed once blurred. The blurred result is then compressed to JPEG
        // at quality 60 and freed before the bytes are written.
        BitmapUtils.recycleBitmap(bm);

        if (bkg == null) {
            Log.i("SystemUtils", "转换位图失败");
            return;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        bkg.compress(Bitmap.CompressFormat.JPEG, 60, bos);

        BitmapUtils.recycleBitmap(bkg);

        byte[] data = bos.toByteArray();

        // The result of the write is not checked.
        FileUtils.writeBytesToFile(data, blurImageFile.getPath());
    }

    public static String getBlurCachePath(Context context) {
        return "file://" + new File(context.getFilesDir(), "cache.blur").getAbsolutePath();
    }

    public static String getSimOperatorName() {
        String providersName;
        TelephonyManager telephonyManager
                = (TelephonyManager) AppContextHolder.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String iNumeric = telephonyManager.getSimOperator(); 
        // Maps a few known SIM operator codes to carrier names. Any other code, including an empty
        // one, gives an empty string.
        if ("46000".equals(iNumeric) || "46002".equals(iNumeric) || "46007".equals(iNumeric)) {
            providersName = "中国移动";
        } else if ("46001".equals(iNumeric)) {
            providersName = "中国联通";
        } else if ("46003".equals(iNumeric)) {
            providersName = "中国电信";
        } else {
            providersName = "";
        }
        return providersName;
    }

}
