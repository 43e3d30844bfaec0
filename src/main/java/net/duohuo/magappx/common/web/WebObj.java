/*
 * Holds the hosting activity and the capability provider that the page-facing JS object works
 * through. The interface lists what a host page must supply.
 */
package net.duohuo.magappx.common.web;

import android.app.Activity;

import net.duohuo.magappx.MagBizWebView;

/**
 * 以 MagAndroidClient 注册到 webview 的 JS 对象，页面能力由 {@link WebObjCapable} 提供。
 */
public class WebObj {

    private final Activity activity;

    private final WebObjCapable capable;

    public WebObj(Activity activity, WebObjCapable capable) {
        this.activity = activity;
        this.capable = capable;
    }

    public interface WebObjCapable {

        void setRefreshAble(boolean refreshAble);

        MagBizWebView getWebView();

        String getBaseUrl();

        void onShowLoading(String msg);

        void getLocation();
    }
}
