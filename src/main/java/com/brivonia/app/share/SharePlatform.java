/*
 * Share targets, each with the integer code sent as the platform extra; NONE is -1.
 */
package com.brivonia.app.share;

public enum SharePlatform {
	NONE(-1),
	QQ(0),
	QZONE(1),
	WEIXIN(2),
	CIRCLE(3),
	WEIBO(4),
	NOLINK(5);
	
	int code;
	
	SharePlatform(int code){
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
}
