/*
 * Forwards WebView browser-chrome events to optional listeners and routes file uploads through a
 * system picker. Title, icon and progress reach their listeners after the base handling,
 * JavaScript dialogs are left to the default behaviour, and geolocation is granted only when
 * geoPer is set. When an upload listener is set, every file-chooser entry point stores the
 * WebView's callback and launches a picker through the listener's activity. The host activity must
 * then pass its onActivityResult to this class, so that the stored callback is answered and
 * cleared. Only one pending callback of each kind is held, so a second request replaces the first.
 */
package com.brivonia.app.web.webclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivonia.app.util.log.LogUtil;

public class BaseWebChromeClient extends WebChromeClient {

    private WebUploadListener webUploadListener;

    private ProgressListener progressListener;

    private ReceiveTitleListener receiveTitleListener;

    private WebIconListener webReceiveIconListener;

    /**
     * Pending upload callbacks: the single-Uri one is filled by the openFileChooser overloads and
     * the array one by onShowFileChooser, and each is set to null once answered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageAboveL;

    private static final String TAG = "BaseWebChromeClient";

    /**
     * Off by default; when set, geolocation prompts are granted without remembering the decision.
     */
    private boolean geoPer = false;

    public void setGeoPer(boolean geoPer) {
        this.geoPer = geoPer;
    }

    public boolean isGeoPer() {
        return geoPer;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;// 返回true，通知系统不再弹出
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        return false;// 返回true，通知系统不再弹出
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;// 返回true，通知系统不再弹出
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;// 返回true，通知系统不再弹出
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Console output is logged only while LogUtil is enabled; the base result is returned
        // either way.
        if (LogUtil.isEnabled()) {
            Log.d(TAG, "onConsoleMessage: " + consoleMessage.message());
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (isGeoPer()) {
            // invoke(origin, true, false) allows this origin now but does not retain the grant, so
            // the next request prompts again.
            callback.invoke(origin, true, false);
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        // The base handling runs first, then the listener, if one is set, receives the same icon;
        // title and progress below follow the same order.
        super.onReceivedIcon(view, icon);
        if (webReceiveIconListener != null) {
            webReceiveIconListener.onReceivedIcon(view, icon);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (receiveTitleListener != null) {
            receiveTitleListener.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressListener != null) {
            progressListener.onProgressChanged(view, newProgress);
        }
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Without an upload listener, nothing is stored or launched. In all three overloads
        // acceptType and capture are ignored, so the picker always offers every type.
        if (webUploadListener != null) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity(webUploadListener.getHostActivity());
        }
    }

    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        if (webUploadListener != null) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity(webUploadListener.getHostActivity());
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (webUploadListener != null) {
            mUploadMessage = uploadMsg;
            openImageChooserActivity(webUploadListener.getHostActivity());
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams) {
        if (webUploadListener != null) {
            // Replaces any earlier pending array callback; returning true tells WebView that this
            // client takes over the filePath callback.
            mUploadMessageAboveL = filePath;
            openImageChooserActivity(webUploadListener.getHostActivity());
        }
        return true;
    }

    private void openImageChooserActivity(@Nullable Activity activity) {
        // A null activity launches nothing, and the stored callback stays pending until the next
        // result arrives.
        if (activity != null) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            // The same 1110 request code is checked in onActivityResult, so both values must
            // change together.
            activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1110);
        }
    }

    /**
     * The host activity must forward its results here; other request codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1110) {
            // With nothing pending, the result belongs to no upload and is dropped.
            if (mUploadMessage == null && mUploadMessageAboveL == null) {
                return;
            }
            // A cancelled pick or a missing intent gives null; for example, RESULT_CANCELED sends
            // null to the single-Uri callback.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // The array callback takes precedence and builds its own result from the intent; the
            // value computed above serves only the single-Uri path.
            if (mUploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                // Cleared after delivery so that a later result cannot answer the same request
                // twice.
                mUploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != 1110 || mUploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        // Only a successful result that carries an intent yields URIs; otherwise results stays
        // null.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            // Each clip item contributes one URI, so three picked files give a three-element
            // array.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            // A data string replaces any clip list with a single-element array; with one picked
            // file and its data set, the page gets just that URI.
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        // The callback is answered even with null so that the request completes, then cleared so
        // that it is used only once.
        mUploadMessageAboveL.onReceiveValue(results);
        mUploadMessageAboveL = null;
    }

    public void setWebUploadListener(WebUploadListener webUploadListener) {
        this.webUploadListener = webUploadListener;
    }

    public WebUploadListener getWebUploadListener() {
        return webUploadListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setReceiveTitleListener(ReceiveTitleListener receiveTitleListener) {
        this.receiveTitleListener = receiveTitleListener;
    }

    public ReceiveTitleListener getReceiveTitleListener() {
        return receiveTitleListener;
    }

    public void setWebReceiveIconListener(WebIconListener webReceiveIconListener) {
        this.webReceiveIconListener = webReceiveIconListener;
    }

    public WebIconListener getWebReceiveIconListener() {
        return webReceiveIconListener;
    }
}
