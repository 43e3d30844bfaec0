/*
 * Resolves API addresses against a host that the magapp.host system property can override at
 * runtime. Without it, the built-in HOST is used.
 */
package net.duohuo.magappx;

import android.text.TextUtils;

/**
 * 接口地址。HOST 可由系统属性 magapp.host 改指到其它服务器（如本机的替身服务）。
 */
public class API {

    public static final String HOST = "https://app.example";

    public static String host() {
        return System.getProperty("magapp.host", HOST);
    }

    /** 把 HOST 开头或以 / 开头的相对地址补成当前 host 下的完整地址 */
    public static String fixUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // Only the exact default-host prefix is swapped. Other absolute URLs pass through
        // unchanged.
        if (url.startsWith(HOST)) {
            return host() + url.substring(HOST.length());
        }
        if (url.startsWith("/")) {
            return host() + url;
        }
        return url;
    }
}
