/*
 * Shows one stretched ImageView per drawable listed in an array resource, as pages of a view
 * pager. The constructor turns the array into resource ids once. instantiateItem decodes the
 * bitmap for a position, adds the view to the container and returns that view as the page key.
 * destroyItem clears the bitmap and removes the same view.
 */
package com.brivonia.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ArrayRes;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivonia.util.BitmapUtils;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private int[] resourceIds;

    public ImagePagerAdapter(Context context, @ArrayRes int imageList) {
        this.context = context;
        // An entry that is not a resource reference gets id 0, the default passed to
        // getResourceId. The TypedArray is recycled as soon as the ids are copied out.
        TypedArray images = this.context.getResources().obtainTypedArray(imageList);
        this.resourceIds = new int[images.length()];
        for (int i = 0; i < images.length(); i++) {
            this.resourceIds[i] = images.getResourceId(i, 0);
        }
        images.recycle();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The key object that instantiateItem returns is the view itself, so an identity check is
        // enough.
        return view == o;
    }

    @Override
    public int getCount() {
        return resourceIds.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int item, Object object) {
        ImageView imageView = (ImageView) object;
        // The bitmap is cleared before the view is removed, so the detached view no longer holds
        // the decoded image.
        imageView.setImageBitmap(null);

        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(BitmapUtils.decodeResource(resourceIds[position]));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(imageView);
        return imageView;
    }
}
