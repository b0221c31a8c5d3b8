// Stand-in for RollViewPager's HintView: the view that marks the current page (setCurrent) among a number of pages (initView).
package com.jude.rollviewpager;

public interface HintView {

    void initView(int count, int gravity);

    void setCurrent(int current);
}
