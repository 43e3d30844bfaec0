/*
 * Passes the full-screen view's hidden notification to the platform callback it wraps, so callers
 * do not handle WebView types directly.
 */
package net.duohuo.webview;

import android.webkit.WebChromeClient;

/**
 * 包装系统的 CustomViewCallback。
 */
public class CustomViewCallbackWrapper {

    private final WebChromeClient.CustomViewCallback callback;

    public CustomViewCallbackWrapper(WebChromeClient.CustomViewCallback callback) {
        this.callback = callback;
    }

    public void onCustomViewHidden() {
        callback.onCustomViewHidden();
    }
}
