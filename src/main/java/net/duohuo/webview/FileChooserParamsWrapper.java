/*
 * Exposes only intent creation from the wrapped platform file-chooser parameters. A handler can
 * start that intent to let the user pick files.
 */
package net.duohuo.webview;

import android.content.Intent;
import android.webkit.WebChromeClient;

/**
 * 包装系统的 FileChooserParams。
 */
public class FileChooserParamsWrapper {

    private final WebChromeClient.FileChooserParams params;

    public FileChooserParamsWrapper(WebChromeClient.FileChooserParams params) {
        this.params = params;
    }

    public Intent createIntent() {
        return params.createIntent();
    }
}
