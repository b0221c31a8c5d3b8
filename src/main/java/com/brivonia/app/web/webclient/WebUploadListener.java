package com.brivonia.app.web.webclient;

import android.app.Activity;

/**
 * Supplies the Activity that {@link BaseWebChromeClient} opens the file chooser from (its upload
 * listener).
 */
public interface WebUploadListener {
    Activity getHostActivity();
}
