/*
 * Gates Android logging: every method writes under the "allfree" tag only while enabled is true,
 * which it is not by default, and skips null messages.
 */
package com.brivonia.app.util.log;

import android.util.Log;

public class LogUtil {
	private static boolean enabled = false;
	private static boolean verbose = false;
	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean enabled) {
		LogUtil.enabled = enabled;
	}

	public static void info(String object) {
		if (enabled) {
			if (object != null) {
				Log.i("allfree", object);
			}

		}
	}

	public static void debug(String object) {
		if (enabled) {
			if (object != null) {
				Log.d("allfree", object);
			}

		}
	}

	public static void error(String object) {
		if (enabled) {
			if (object != null) {
				Log.e("allfree", object);
			}
		}
	}

	public static void debugWithTag(String msg, String tag) {
		if (enabled) {
			if (msg != null) {
				// The tag goes into the text, so tag "Net" with "ok" logs "Net ok".
				Log.d("allfree", tag + " " + msg);
			}
		}
	}
}
