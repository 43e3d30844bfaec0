/*
 * Shows a web page as a bottom sheet inside a translucent, full-screen activity. onCreate places
 * the card below the status bar plus a gap and gives the dim view the same offset, so the dim
 * view's hole lines up with the card. Taps on the dim area call finish, and gestures that start in
 * the hole are passed on to the webview. A WebObj is registered, and then the url is loaded, or
 * the activity finishes when the url is empty. finish fades both views out before really closing,
 * and most WebViewEventCallback methods do nothing here.
 */
package net.duohuo.magappx.common.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import me.imid.swipebacklayout.lib.Utils;

import net.duohuo.core.annotation.Extra;
import net.duohuo.core.util.IUtil;
import net.duohuo.magapp.R;
import net.duohuo.magappx.MagBizWebView;
import net.duohuo.magappx.common.base.MagBaseActivity;
import net.duohuo.webview.CustomViewCallbackWrapper;
import net.duohuo.webview.FileChooserParamsWrapper;
import net.duohuo.webview.ValueCallbackWrapper;

/**
 * dialog 页面容器 Activity
 * <p>
 * dialog 页面打开时的交互行为：
 * <ul>
 *   <li>点击蒙层（dialog 主体以外的区域）关闭 dialog；</li>
 *   <li>点击 dialog 主体区域由 dim 视图把事件透传给 webview。</li>
 * </ul>
 * 打开时蒙层与卡片淡入 250ms，关闭时淡出 250ms。
 */
public class DialogPageActivity extends MagBaseActivity implements MagBizWebView.WebViewEventCallback, WebObj.WebObjCapable {

    /**
     * Length in milliseconds of both the fade-in and the fade-out; finish waits for the dim view's
     * fade-out to end before closing.
     */
    private static final int DIALOG_ANIM_DURATION = 250;

    /** dialog 顶部与状态栏下沿的间距（dp），上方区域露出蒙层 */
    private static final int DIALOG_TOP_GAP_DP = 44;

    /** dialog 顶部两个圆角的半径（dp） */
    private static final int DIALOG_CORNER_DP = 16;

    /**
     * Filled from the launch intent, where the proxy turns a missing value into ""; onCreate
     * finishes at once when it is empty.
     */
    @Extra
    String url;

    private MagBizWebView webView;
    private DialogPageDimView dimV;
    private View cardV;

    /** 当前 dialog 页面所承载的 webObj */
    private WebObj webObj;

    /** 是否正在关闭过程中，防止连续触发 */
    private boolean isClosing = false;

    /**
     * 固定使用 DialogPageTheme，忽略传入的主题。
     */
    @Override
    public void setTheme(int resid) {
        // Whatever resid is passed, DialogPageTheme is applied instead.
        super.setTheme(R.style.DialogPageTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the system open transition so only the 250 ms fade is seen.
        overridePendingTransition(0, 0);
        setSwipeBackEnable(false);
        hasNavigatorBar(false);
        setContentView(R.layout.activity_dialog_page);
        // The window background and status bar are made transparent so the underlying screen shows
        // through the dim view's half-transparent paint.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // 布局延伸到状态栏下方
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        dimV = findViewById(R.id.dialog_page_dim);
        cardV = findViewById(R.id.dialog_page_card);
        // For example, a 72 px status bar plus 44dp at density 3 (132 px) gives 204 px; the same
        // value becomes the dim hole's top and the offset for forwarded touches.
        int topMargin = IUtil.getStatusHeight() + IUtil.dip2px(this, DIALOG_TOP_GAP_DP);
        ViewGroup.MarginLayoutParams cardLp = (ViewGroup.MarginLayoutParams) cardV.getLayoutParams();
        cardLp.topMargin = topMargin;
        cardV.setLayoutParams(cardLp);
        dimV.setHole(topMargin, IUtil.dip2px(this, DIALOG_CORNER_DP));
        dimV.setOnDismissListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.dialog_page_webview);
        webView.setWebViewEventCallback(this);
        // The JavaScript interface is registered before loadFromNet, so the page that loads next
        // can reach MagAndroidClient.
        addWebObj(new WebObj(this, this));
        dimV.setTouchTarget(webView);
        // The early finish runs after the views are bound, so it takes the fade-out path even
        // though no enter animation was played.
        if (TextUtils.isEmpty(this.url)) {
            finish();
            return;
        }
        webView.loadFromNet(this.url);
        playEnterAnimation();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Makes the activity window translucent so the activity beneath stays drawn behind the dim
        // layer.
        Utils.convertActivityToTranslucent(this);
    }

    /**
     * 打开 dialog 页面容器
     */
    public static void jumpToDialogPage(Context context, String url) {
        Intent intent = new Intent(context, DialogPageActivity.class);
        // Without a url the extra is left out, so the new activity reads "" and closes right away.
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        context.startActivity(intent);
        // Only an Activity can call overridePendingTransition, so the system transition is
        // suppressed only for Activity contexts.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * 把 webObj 注册到 webview，供 Web 端通过 MagAndroidClient 调用
     */
    private void addWebObj(WebObj webObj) {
        this.webObj = webObj;
        // "MagAndroidClient" is the global name under which page scripts see the WebObj.
        webView.addJavascriptInterface(webObj, "MagAndroidClient");
    }

    private void playEnterAnimation() {
        dimV.setAlpha(0f);
        dimV.animate().alpha(1f).setDuration(DIALOG_ANIM_DURATION).start();
        cardV.setAlpha(0f);
        cardV.animate().alpha(1f).setDuration(DIALOG_ANIM_DURATION).start();
    }

    @Override
    public void finish() {
        // A back press or dim tap during the fade would otherwise start a second animation and
        // call super.finish twice.
        if (isClosing) {
            return;
        }
        isClosing = true;
        // The views are null only if finish runs before onCreate has bound them; in that case the
        // activity closes without animation.
        if (cardV == null || dimV == null) {
            super.finish();
            overridePendingTransition(0, 0);
            return;
        }
        cardV.animate().alpha(0f).setDuration(DIALOG_ANIM_DURATION).start();
        // Both fades last the same time, so the end action on the dim view fires once both views
        // are invisible.
        dimV.animate().alpha(0f).setDuration(DIALOG_ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Calls the superclass finish directly, since calling the override again would
                // return early because isClosing is set.
                DialogPageActivity.super.finish();
                overridePendingTransition(0, 0);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the animated finish instead of closing at once.
        finish();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * This container shows no refresh, progress, title, error, custom-view or file-chooser UI, so
     * these callbacks do nothing.
     */
    @Override
    public void setRefreshAble(boolean refreshAble) {
    }

    @Override
    public MagBizWebView getWebView() {
        return webView;
    }

    @Override
    public String getBaseUrl() {
        // Returns "" rather than failing when the webview has not been bound yet.
        if (webView == null) {
            return "";
        }
        return webView.getBaseUrl();
    }

    @Override
    public void onShowErrorPage() {
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallbackWrapper callback) {
    }

    @Override
    public void onHideCustomView() {
    }

    @Override
    public void onShowProgress() {
    }

    @Override
    public void onProgressChanged(int newProgress) {
    }

    @Override
    public void onPageStarted(String url) {
    }

    @Override
    public void onPageFinished() {
    }

    @Override
    public void openFileChooser(ValueCallbackWrapper<Uri> uploadFile, String acceptType, String capture) {
    }

    @Override
    public void onReceivedTitle(String title) {
    }

    @Override
    public void onShowFileChooser(ValueCallbackWrapper<Uri[]> filePathCallback, FileChooserParamsWrapper fileChooserParams) {
    }

    @Override
    public void onShowLoading(String msg) {
    }

    /**
     * Location requests from the page get no answer in this container.
     */
    @Override
    public void getLocation() {
    }
}
