package com.brivonia.app;

/**
 * Registered through AppContextHolder.setProvider. Each getter supplies one ExtraInfo block.
 */
public interface ProfileProvider {

    ExtraInfo getUserInfo();
    ExtraInfo getShareInfo();
    ExtraInfo getDeviceInfo();
    ExtraInfo getAppInfo();

}
