/*
 * Fills one row with a News: source, formatted time, title, view count, up to three images and,
 * unless the row is a related-news row, one inflated view per tag. prepare caches the child views
 * and bind reads them, so prepare must run first. setInflater must be called before bind whenever
 * tags are shown. The bound News is stored on the item view under adapter_id for the row's click
 * listener.
 */
package com.obvovik.news.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivonia.date.DateUtil;
import com.obvovik.news.R;
import com.obvovik.news.libs.model.Image;
import com.obvovik.news.libs.model.Tag;
import com.obvovik.news.model.News;
import com.obvovik.news.news.adapter.base.ViewHolder;

import java.util.List;

/**
 * One row of layout_adapter_news_1/2/3. Call prepare() once before bind(). Related-news rows
 * (setRelevant(true)) leave out the tags.
 */
public class NewsViewHolder extends ViewHolder {
    private LayoutInflater inflater;
    private boolean relevant = false;
    private TextView source, time, title, views;
    /**
     * Always three slots; findViewById gives null for an image id a layout lacks, and bind skips
     * null slots.
     */
    private ImageView[] images;
    private LinearLayout tags;

    public NewsViewHolder(View itemView) {
        super(itemView);
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setRelevant(boolean relevant) {
        this.relevant = relevant;
    }

    public void prepare() {
        source = (TextView) itemView.findViewById(R.id.source);
        time = (TextView) itemView.findViewById(R.id.time);
        title = (TextView) itemView.findViewById(R.id.title);
        views = (TextView) itemView.findViewById(R.id.views);
        images = new ImageView[]{(ImageView) itemView.findViewById(R.id.image1),
                (ImageView) itemView.findViewById(R.id.image2), (ImageView) itemView.findViewById(R.id.image3)};
        tags = (LinearLayout) itemView.findViewById(R.id.tags);
    }

    public void bind(News news) {
        source.setText(news.getFromSource());
        time.setText(DateUtil.format(news.getCreatedAt()));
        title.setText(news.getTitle());
        // Converted to text because setText(int) would take the number as a string resource id.
        views.setText(Integer.toString(news.getViewNum()));
        List<Image> list = news.getImages();
        // Fills min(3, image count) slots: for example two images fill image1 and image2 only.
        for (int i = 0; i < images.length && i < list.size(); i++) {
            if (images[i] != null) {
                ImageLoader.getInstance().displayImage(list.get(i).getUrl(), images[i]);
            }
        }
        // Holders are reused, so the tags are cleared on every bind, or the tags of earlier rows
        // would pile up.
        tags.removeAllViews();
        if (!relevant) {
            for (Tag tag : news.getTags()) {
                // Inflated without attaching so it gets the LinearLayout's layout params, then
                // added once with addView.
                View tagView = inflater.inflate(R.layout.layout_news_tag, tags, false);
                ((TextView) tagView.findViewById(R.id.tag)).setText(tag.getTagName());
                tags.addView(tagView);
            }
        }
        // Set on each bind so the tag always points at the News shown now.
        itemView.setTag(R.id.adapter_id, news);
    }
}
