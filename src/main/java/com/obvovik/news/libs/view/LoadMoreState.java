package com.obvovik.news.libs.view;

public enum LoadMoreState {
    TOAST("点击加载更多"),
    LOADING("正在努力加载"),
    NOMORE("没有更多数据了"),
    NODATA("没有数据");
    private String text;
    private String label;

    private LoadMoreState(String text) {
        this.text = text;
    }

    public LoadMoreState withText(String text){
        // Enum constants are single shared instances, so this label holds only for the next
        // getText; after that the constant shows its own text again.
        this.label=text;
        return this;
    }

    public String getText() {
        String shown = label != null ? label : text;
        label = null;
        return shown;
    }
}
