package com.obvovik.news.libs.view;

public enum LoadMoreState {
    TOAST("点击加载更多"),
    LOADING("正在努力加载"),
    NOMORE("没有更多数据了"),
    NODATA("没有数据");
    private String text;

    private LoadMoreState(String text) {
        this.text = text;
    }

    public LoadMoreState withText(String text){
        // Enum constants are single shared instances, so this text replaces the label for every
        // user of the constant.
        this.text=text;
        return this;
    }

    public String getText() {
        return text;
    }
}
