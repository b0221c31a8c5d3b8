// Stand-in for RollViewPager's obfuscated hint type a_2: the view that marks the current page (setCurrent) among a number of pages (initView).
package com.jude.rollviewpager;

public interface a_2 {

    void initView(int count, int gravity);

    void setCurrent(int current);
}
