/*
 * JsonCallback that never shows the parse-error toast. HttpClient uses it when the caller passes
 * no callback.
 */
package com.brivonia.http;

public class SilentJsonCallback extends JsonCallback {
	@Override
	protected boolean shouldShowError() {
		return false;
	}
}
