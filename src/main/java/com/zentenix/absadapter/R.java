package com.zentenix.absadapter;

/**
 * auto generated Id
 * Do not modify
 */
public final class R {
	public static final class id{
	/*
	 * 仅用于Tag键
	 */
	public static final int absadapter_id = 0x7f0d0004;
	}
}
