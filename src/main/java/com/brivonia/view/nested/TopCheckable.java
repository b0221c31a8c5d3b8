/*
 * Lets NestedScrollView ask a nested child whether it is scrolled to its top before taking a
 * downward drag.
 */
package com.brivonia.view.nested;

/**
 * <b>嵌套在NestedScrollView内部、带有nested标记的子视图，都应该实现此接口</b>
 * <p>
 * Scroll会首先收到手势触摸事件，下拉时通过这个接口判断子视图是否已在顶部，从而决定是否拦截事件。<br>
 * 例如ListView，直接根据第一个item的位置，判断是否抵达顶端。<br>
 */
public interface TopCheckable {
	public boolean isOnTop();
}
