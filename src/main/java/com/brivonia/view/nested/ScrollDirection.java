package com.brivonia.view.nested;

/**
 * Each value names the direction the finger moved. TOP means the finger moved up the screen.
 */
public enum ScrollDirection {
	/**
	 * 滑动看作左滑
	 */
	LEFT,
	/**
	 * 滑动看作上滑
	 */
	TOP,
	/**
	 * 滑动看作右滑
	 */
	RIGHT,
	/**
	 * 滑动看作下滑
	 */
	BOTTOM,
	/**
	 * 初始状态或未知
	 */
	UNKNOWN;
}
