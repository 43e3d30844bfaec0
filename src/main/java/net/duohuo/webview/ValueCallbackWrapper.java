/*
 * Passes a value straight to the wrapped platform callback, for example the chosen file URIs, or
 * null to cancel a chooser.
 */
package net.duohuo.webview;

import android.webkit.ValueCallback;

/**
 * 包装系统的 ValueCallback。
 */
public class ValueCallbackWrapper<T> {

    private final ValueCallback<T> callback;

    public ValueCallbackWrapper(ValueCallback<T> callback) {
        this.callback = callback;
    }

    public void onReceiveValue(T value) {
        callback.onReceiveValue(value);
    }
}
