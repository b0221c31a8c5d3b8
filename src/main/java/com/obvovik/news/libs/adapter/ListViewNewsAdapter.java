/*
 * Backs a ListView of news items and chooses one of three row layouts from the number of front
 * images each item has. getView fills in the row's source, time, title, view count, up to three
 * images and a row of tag labels. It then stores the item on the row under R.id.adapter_id. The
 * three placeholder option sets are built once in the constructor.
 */
package com.obvovik.news.libs.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivonia.date.DateUtil;
import com.brivonia.util.ImageOptionsHelper;
import com.obvovik.news.libs.R;
import com.obvovik.news.libs.model.Image;
import com.obvovik.news.libs.model.NewsItem;
import com.obvovik.news.libs.model.Tag;

import java.util.List;

public class ListViewNewsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Held by reference. getCount treats null as empty, but getItem and getView assume a non-null
     * list.
     */
    private List<NewsItem> mNews;

    private DisplayImageOptions mImageOptionsSimple;
    private DisplayImageOptions mImageOptionsVideo;
    private DisplayImageOptions mImageOptionsThree;

    public ListViewNewsAdapter(Context context, List<NewsItem> news) {
        mInflater = LayoutInflater.from(context);
        mNews = news;
        mImageOptionsSimple = ImageOptionsHelper.createDisplayOptions(R.mipmap.icon_load_simple, false);
        mImageOptionsVideo = ImageOptionsHelper.createDisplayOptions(R.mipmap.icon_load_video, false);
        mImageOptionsThree = ImageOptionsHelper.createDisplayOptions(R.mipmap.icon_load_three, false);

    }

    @Override
    public int getCount() {
        return mNews == null ? 0 : mNews.size();
    }

    @Override
    public Object getItem(int position) {
        return mNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the range of getViewType: front image counts 0, 1 and 2 are the only usable
        // types.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    protected int getViewType(int position) {
        // The view type is the raw front image count, so it must lie between 0 and 2 for ListView
        // recycling to stay within getViewTypeCount.
        return mNews.get(position).getFrontImageNum();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int viewType = getViewType(position);

        NewsViewHolder holder;
        // Only new rows pick a layout. A recycled row already matches this type because the
        // ListView recycles by view type.
        if (convertView == null) {
            if (viewType == 0) {
                convertView = mInflater.inflate(R.layout.layout_adapter_news_1, parent, false);
            } else if (viewType == 1) {
                convertView = mInflater.inflate(R.layout.layout_adapter_news_2, parent, false);
            } else if (viewType == 2) {
                convertView = mInflater.inflate(R.layout.layout_adapter_news_3, parent, false);
            } else {
                // Any other image count produces no row.
                return null;
            }
            holder = new NewsViewHolder();
            holder.sourceView = (TextView) convertView.findViewById(R.id.source);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.viewsView = (TextView) convertView.findViewById(R.id.views);
            holder.firstImage = (ImageView) convertView.findViewById(R.id.image1);
            holder.secondImage = (ImageView) convertView.findViewById(R.id.image2);
            holder.thirdImage = (ImageView) convertView.findViewById(R.id.image3);
            holder.tagContainer = (LinearLayout) convertView.findViewById(R.id.tags);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        NewsItem item = mNews.get(position);
        holder.sourceView.setText(item.getFromSource());
        holder.timeView.setText(DateUtil.format(item.getCreatedAt()));
        holder.titleView.setText(item.getTitle());
        holder.viewsView.setText(Integer.toString(item.getViewNum()));
        List<Image> images = item.getFrontImages();
        // The first image is read without a size check, so getFrontImages must hold at least one
        // entry, even for a type 0 row.
        ImageLoader.getInstance().displayImage((images.get(0)).getUrl(), holder.firstImage,getImageOptions(viewType));

        if (images.size() > 1) {
            ImageLoader.getInstance().displayImage((images.get(1)).getUrl(), holder.secondImage,getImageOptions(viewType));
        }
        if (images.size() > 2) {
            // The third image always uses the three-image placeholder, while the first two go
            // through getImageOptions.
            ImageLoader.getInstance().displayImage((images.get(2)).getUrl(), holder.thirdImage,mImageOptionsThree);
        }

        List<Tag> tags = item.getTags();
        // Old tag views are removed first, because a recycled row still holds the previous item's
        // tags.
        holder.tagContainer.removeAllViews();
        // Walks the tags from last to first and inserts each at index 0, which leaves them in list
        // order. For tags A, B, C the container holds C, then B C, then A B C.
        for (int i = tags.size(); i > 0; i--) {
            Tag tag = tags.get(i - 1);
            View tagView = mInflater.inflate(R.layout.layout_news_tag, null, false);
            TextView tv = ((TextView) tagView.findViewById(R.id.tag));
            tv.setText(tag.getTagName());
            holder.tagContainer.addView(tagView, 0);
        }

        convertView.setTag(R.id.adapter_id, item);
        return convertView;

    }

    /**
     * Maps type 1 to the simple placeholder, 2 to the video placeholder and 3 to the three-image
     * placeholder. Type 0 and any other value fall back to simple.
     */
    private DisplayImageOptions getImageOptions(int viewType) {
        return viewType==1?mImageOptionsSimple:viewType==2?mImageOptionsVideo:viewType==3?mImageOptionsThree:mImageOptionsSimple;
    }

    private class NewsViewHolder {
        private TextView sourceView;
        private TextView timeView;
        private TextView titleView;
        private TextView viewsView;
        private ImageView firstImage;
        private ImageView secondImage;
        private ImageView thirdImage;
        private LinearLayout tagContainer;
    }


}
