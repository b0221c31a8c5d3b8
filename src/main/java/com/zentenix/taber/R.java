package com.zentenix.taber;

/**
 * auto generated Id
 * Do not modify
 */
public final class R {
	public static final class string{
	public static final int app_name = 0x7f060024;
	}
	public static final class id {
	/*
	 * 仅用于Tag键
	 */
	public static final int tab_id = 0x7f0d0011;
	}
}
