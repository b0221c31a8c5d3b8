/*
 * Configures the Universal Image Loader singleton and builds DisplayImageOptions for it, plus
 * saving bitmaps to a folder under the public Pictures directory. initImageLoader sets cache
 * limits, thread count and default options built by createDisplayOptions. displayUserImage relies
 * on it having run before it uses ImageLoader.getInstance(). The create* methods form overload
 * chains that fill in defaults step by step and end in buildDisplayOptions or buildImageOptions.
 * saveBitmapToPictures and getSavedPicturePath compute the same folder and file name
 * independently, so they must stay in step.
 */
package com.brivonia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.brivonia.app.AppContextHolder;
import com.obvovik.news.libs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageOptionsHelper {

    /**
     * Initial universal image loader config by defaultDisplayImageOptions
     *
     * @param context context
     */
    public static void initImageLoader(Context context) {
        // universal image loader
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // max width/height of decoded images kept in memory
        builder.memoryCacheExtraOptions(720, 1280);

        builder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        // The limit is 10% of the max heap. Example: a 64 MB heap gives 6.4 MB, which is at least
        // 4 MB, so the percentage form is used. A 32 MB heap gives 3.2 MB, so the fixed 4 MB is
        // set instead.
        long memoryCacheSize = (long) (Runtime.getRuntime().maxMemory() * (10 / 100.0f));
        if (memoryCacheSize < 4 * 1024 * 1024)
            builder.memoryCacheSize(4 * 1024 * 1024);
        else
            builder.memoryCacheSizePercentage(10);

        // One core gives 5 threads; otherwise it is cores plus one, e.g. 4 cores give 5 and 8 give
        // 9.
        int numThreads = Runtime.getRuntime().availableProcessors();
        if (numThreads == 1) {
            numThreads = 5;
        } else {
            numThreads += 1;
        }

        builder.threadPoolSize(numThreads);

        builder.denyCacheImageMultipleSizesInMemory();

        // Disk files are named by MD5 of the image URI and capped at 250 MB and 1800 files. LIFO
        // order loads the most recently requested images first.
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        builder.diskCacheSize(250 * 1024 * 1024); // 250M
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);
        builder.diskCacheFileCount(1800);

        // The defaults have no placeholder (0), EXACTLY scaling, RGB_565 and no displayer, since
        // rounding is off and fade is never requested on this path.
        DisplayImageOptions option = createDisplayOptions(0, false);
        // apply default display options
        builder.defaultDisplayImageOptions(option);

        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(builder.build());
    }

    /**
     * 图片加载配置
     * @param defResId defResId
     * @return 图片加载配置
     */
    public static DisplayImageOptions createDisplayOptions(int defResId, boolean isRounded) {
        // Chain: EXACTLY scaling is added here, RGB_565 in createDisplayOptionsWithScale, then a 5
        // dp or zero corner radius in createDisplayOptionsWithConfig.
        return createDisplayOptionsWithScale(defResId, isRounded, ImageScaleType.EXACTLY);
    }

    public static DisplayImageOptions createDisplayOptionsWithScale(int defResId, boolean isRounded, ImageScaleType scale) {
        return createDisplayOptionsWithConfig(defResId, isRounded, scale, Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions createDisplayOptionsWithConfig(int defResId, boolean isRounded, ImageScaleType scale, Bitmap.Config config) {
        if (isRounded) return createRoundedDisplayOptions(defResId, false, 5, scale, config);
        return createRoundedDisplayOptions(defResId, false, 0, scale, config);
    }

    public static DisplayImageOptions createRoundedDisplayOptions(int defResId, boolean fade,
                                                                  int cornors, ImageScaleType scale,
                                                                  Bitmap.Config config) {
        BitmapDisplayer displayer = null;
        // A non-zero corner value takes precedence over fade. Example: 5 dp at density 2.0 gives
        // (int)(10 + 0.5) = 10 px.
        if (cornors != 0) {
            int radius = SystemUtils.dpToPx(AppContextHolder.getInstance().getContext(), cornors);
            displayer = new RoundedBitmapDisplayer(radius);
        } else if (fade) {
            displayer = new FadeInBitmapDisplayer(500);
        }

        return buildDisplayOptions(defResId, scale, config, displayer);
    }

    public static DisplayImageOptions buildDisplayOptions(int defResId, ImageScaleType scale,
                                                          Bitmap.Config config,
                                                          BitmapDisplayer displayer) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        // A defResId of 0 means no loading, empty-URI or failure image is set.
        if (defResId != 0) {
            builder.showImageOnLoading(defResId)
                    .showImageForEmptyUri(defResId)
                    .showImageOnFail(defResId);
        }
        builder.cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(scale)
                .bitmapConfig(config);
        if (displayer != null) builder.displayer(displayer);
        return builder.build();
    }

    /**
     * Builds options without a loading image, so the view keeps its current content until the load
     * ends. ARGB_8888 is used instead of RGB_565. A null view is logged and ignored.
     */
    public static void displayUserImage(String uri, int defResId, ImageView imageView){
        if(imageView == null){
            Log.e("information:","DisplayUserImage receive a null imageview");
            return;
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(defResId).showImageOnFail(defResId);
        builder.cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888);
        ImageLoader.getInstance().displayImage(uri,imageView,builder.build());
    }

    /**
     * No scaling and no fade, which through createDisplayOptionsWithType also means no memory or
     * disk caching.
     */
    public static DisplayImageOptions createDefaultDisplayOptions(int defResId) {
        return createNoScaleDisplayOptions(defResId, false);
    }


    public static DisplayImageOptions createNoScaleDisplayOptions(int defResId, boolean hasFade) {
        return createDisplayOptionsWithType(defResId, hasFade, ImageScaleType.NONE);
    }


    public static DisplayImageOptions createDisplayOptionsWithType(int defResId, boolean hasFade, ImageScaleType scale) {
        // hasFade is passed as both cacheInMemory and canFade, so it decides whether results are
        // cached.
        return buildImageOptions(defResId, hasFade, hasFade, scale);
    }

    /**
     * 创建图片加载配置
     * @param defResId 默认图资源id
     * @param cacheInMemory 是否缓存到内存和磁盘
     * @param canFade 未使用
     * @param scale 缩放类型
     * @return 图片加载配置
     */
    public static DisplayImageOptions buildImageOptions(int defResId, boolean cacheInMemory,
                                                        boolean canFade, ImageScaleType scale) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        if (defResId != 0) {
            builder.showImageOnLoading(defResId)
                    .showImageForEmptyUri(defResId)
                    .showImageOnFail(defResId);
        }

        // The one flag drives both memory and disk caching.
        builder.cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheInMemory)
                .considerExifParams(true)
                .imageScaleType(scale)
                .bitmapConfig(Bitmap.Config.ARGB_8888);

        return builder.build();
    }

    /**
     * 获取用户头像加载配置
     * @param hasDefault 是否有默认图
     * @param hasFade 是否缓存到内存和磁盘
     * @return 图片加载配置
     */
    public static DisplayImageOptions createAvatarDisplayOptions(boolean hasDefault, boolean hasFade) {
        int defResId = 0;
        // Without a default, defResId stays 0 and buildImageOptions sets no placeholder images.
        if (hasDefault) defResId = R.mipmap.default_per_icon;
        return createNoScaleDisplayOptions(defResId, hasFade);
    }

    /**
     * Writes a JPEG at quality 100 to the HeiHei folder under public Pictures, with ".jpg"
     * appended to fileName. Any existing file of that name is replaced. mkdir creates only the
     * last folder level. The File is returned even when writing failed, so callers cannot tell
     * success from it.
     */
    public static File saveBitmapToPictures(Bitmap resource, String fileName){
        String dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsoluteFile(),"HeiHei").getPath();
        File dirHeihei = new File(dir);
        if(!dirHeihei.exists()){
            dirHeihei.mkdir();
        }
        fileName = fileName+".jpg";
        File file = new File(dir, fileName);
        if(file.exists()) file.delete();

        try {
            FileOutputStream fos = new FileOutputStream(file);
            resource.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
    /**
     * Returns the path saveBitmapToPictures would write for the same name, without checking that
     * the file exists. An empty string is returned only when the folder is missing.
     */
    public static String getSavedPicturePath(String fileName){
        String dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getAbsoluteFile(),"HeiHei").getPath();
        File dirHeihei = new File(dir);
        if(!dirHeihei.exists()){
            return "";
        }
        return dirHeihei.getPath() + "/" + fileName + ".jpg";
    }
}
