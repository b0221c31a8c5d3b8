/*
 * Wraps Glide loads of a URL into an ImageView with fixed option sets. These combine disk caching
 * of the source image, a placeholder color resource, and one of two error images from mipmap
 * resources.
 */
package com.brivonia.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obvovik.news.libs.R;

public class ImageLoadHelper {
    public static void loadSourceImage(Context context , ImageView imageView , String url){
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadPlaceholderImage(Context context , ImageView imageView , String url){
        Glide.with(context).load(url).placeholder(R.color.placeholder).into(imageView);
    }

    public static void loadErrorImage(Context context , ImageView imageView , String url){
        Glide.with(context).load(url).placeholder(R.color.placeholder).error(R.mipmap.img_banner_error).into(imageView);
    }
    /**
     * Combines the placeholder color, source disk caching and an error image that differs from the
     * one in loadErrorImage.
     */
    public static void loadPlaceholderErrorAdviceImage(Context context , ImageView imageView , String url){
        Glide.with(context).load(url).placeholder(R.color.placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE).error(R.mipmap.img_error_advice_3).into(imageView);
    }

}
