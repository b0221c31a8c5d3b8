/*
 * Static wrappers that pass the debug-enabled flag and response-body logging straight through to
 * LogUtil.
 */
package com.brivonia.debug;

import com.brivonia.app.util.log.LogUtil;

/**
 * debug控制日志宏
 */
public class DebugLog {

  public static boolean isDebugEnabled() {
    return LogUtil.isEnabled();
  }

  public static void logResponseBody(String responseString) {
    LogUtil.debug(responseString);
  }
}
