package com.obvovik.news.libs.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * The list adapter uses itemType to pick the row layout. The two helpers below just compare it
 * with 3 and 4.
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

    public boolean isItemType3() {
        return getItemType() == 3;
    }

    public boolean isItemType4(){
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
