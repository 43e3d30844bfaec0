/*
 * A JavaScript-enabled WebView that reports page start and finish, progress, titles, main-frame
 * errors, full-screen custom views and file-chooser requests to one WebViewEventCallback. The
 * platform callback objects are wrapped in the project's wrapper types before they are handed on.
 * Each hook checks for a null callback, so events are dropped until setWebViewEventCallback is
 * called. loadFromNet resolves the address, records it as the base URL and loads it.
 */
package net.duohuo.magappx;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.duohuo.webview.CustomViewCallbackWrapper;
import net.duohuo.webview.FileChooserParamsWrapper;
import net.duohuo.webview.ValueCallbackWrapper;

/**
 * 业务 webview：加载页面并把页面事件交给 {@link WebViewEventCallback}。
 */
public class MagBizWebView extends WebView {

    /**
     * The field is read on every event, so replacing it sends only later events to the new
     * receiver.
     */
    private WebViewEventCallback callback;

    /**
     * Empty until loadFromNet runs. After that it holds the requested address, not the page
     * reached by redirects or later navigation.
     */
    private String baseUrl = "";

    public interface WebViewEventCallback {

        void onShowErrorPage();

        void onShowCustomView(View view, CustomViewCallbackWrapper callback);

        void onHideCustomView();

        void onShowProgress();

        void onProgressChanged(int newProgress);

        void onPageStarted(String url);

        void onPageFinished();

        void openFileChooser(ValueCallbackWrapper<Uri> uploadFile, String acceptType, String capture);

        void onReceivedTitle(String title);

        void onShowFileChooser(ValueCallbackWrapper<Uri[]> filePathCallback, FileChooserParamsWrapper fileChooserParams);
    }

    public MagBizWebView(Context context) {
        this(context, null);
    }

    public MagBizWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (callback != null) {
                    callback.onShowProgress();
                    callback.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    callback.onPageFinished();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for subresources such as images are ignored. Only a failing main document
                // shows the error page.
                if (callback != null && request.isForMainFrame()) {
                    callback.onShowErrorPage();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (callback != null) {
                    callback.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (callback != null) {
                    callback.onReceivedTitle(title);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                if (callback != null) {
                    callback.onShowCustomView(view, new CustomViewCallbackWrapper(customViewCallback));
                }
            }

            @Override
            public void onHideCustomView() {
                if (callback != null) {
                    callback.onHideCustomView();
                }
            }

            /** 旧系统的文件选择回调 */
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                if (callback != null) {
                    callback.openFileChooser(new ValueCallbackWrapper<>(uploadFile), acceptType, capture);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning false tells the WebView that no chooser will be shown. Returning true
                // obliges the receiver to call the wrapped callback eventually, even with null, or
                // later file inputs on the page stop responding.
                if (callback == null) {
                    return false;
                }
                callback.onShowFileChooser(new ValueCallbackWrapper<>(filePathCallback), new FileChooserParamsWrapper(fileChooserParams));
                return true;
            }
        });
    }

    public void setWebViewEventCallback(WebViewEventCallback callback) {
        this.callback = callback;
    }

    /** 加载网络页面，相对地址补全到接口 host */
    public void loadFromNet(String url) {
        // fixUrl maps relative paths to the current host. For example, "/static/page.html" becomes
        // host() plus "/static/page.html", and getBaseUrl later returns this resolved address.
        baseUrl = API.fixUrl(url);
        loadUrl(baseUrl);
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
