package com.obvovik.news.libs.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The list adapter uses itemType to pick the row layout: 1 and 2 are the two section titles, 3 a
 * selected (my) channel and 4 a recommended channel, as the two helpers below test.
 */
public class MultiItem implements MultiItemEntity {

    public String label;//标题
    public String link;//链接
    public int itemType;

    /**
     * label and link are stored as given, including null.
     */
    public MultiItem(int itemType,String label,String link){
        this.label = label;
        this.link = link;
        this.itemType = itemType;
    }

    public String getLink() {
        return link;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelectedChannel() {
        return getItemType() == 3;
    }

    public boolean isRecommendedChannel(){
        return getItemType() == 4;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

}
