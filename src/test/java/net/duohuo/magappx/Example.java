/*
 * Runnable walkthrough under Robolectric. It points the app at a local stub server, then drives
 * each feature in turn: the input dialog, the dialog-page activity, the content statement dialog,
 * a round trip through the cloud ad cipher, and the splash ad. It prints a numbered line for each.
 * Steps that depend on network replies use StubHost.waitUntil so background results can reach the
 * main thread.
 */
package net.duohuo.magappx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aliyun.player.aliyunplayer.widget.AliyunVodPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.duohuo.core.fresco.FrescoImageView;
import net.duohuo.magapp.R;
import net.duohuo.magappx.circle.show.view.ContentStatementDialog;
import net.duohuo.magappx.cloudad.CloudAdCrypto;
import net.duohuo.magappx.cloudad.MagAdSplash;
import net.duohuo.magappx.common.web.DialogPageActivity;
import net.duohuo.magappx.common.web.InputControlDialog;
import stubserver.StubServer;

/**
 * 示例（不在测试集中）：启动本机替身服务，像页面一样打开每个功能并打印结果。
 * 运行：mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // This must come before any request, because the stub's address becomes magapp.host, which
        // API.host reads every time a URL is resolved.
        StubHost.start();
        System.out.println("stub server: " + System.getProperty("magapp.host"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        InputControlDialog input = new InputControlDialog(activity, "说点什么", "", 0);
        input.setOnResultListener(new InputControlDialog.OnResultListener() {
            @Override
            public void onConfirm(String text) {
                System.out.println("1 InputControlDialog onConfirm: " + text);
            }

            @Override
            public void onExit(String content) {
                System.out.println("1 InputControlDialog onExit: " + content);
            }
        });
        input.show();
        ((EditText) input.findViewById(R.id.input_control_input)).setText("  你好  ");
        // The spaces around the text make the printed confirm result show how the dialog treats
        // padding.
        input.findViewById(R.id.input_control_send).performClick();

        DialogPageActivity.jumpToDialogPage(activity, "/static/page.html");
        // Under Robolectric, starting an activity only records the intent. The shadow returns that
        // intent so the page can be built with the same extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DialogPageActivity page = Robolectric.buildActivity(DialogPageActivity.class, intent).setup().get();
        System.out.println("2 DialogPageActivity loads: " + shadowOf(page.getWebView()).getLastLoadedUrl());

        ContentStatementDialog statement = new ContentStatementDialog(activity, "1", "",
                (name, id, source) -> System.out.println("3 ContentStatementDialog picked: " + name + " " + id));
        statement.show();
        final ViewGroup box = statement.findViewById(R.id.statement_box);
        // Waits until the first child has a content view, which tells a loaded list row apart from
        // a plain message row.
        StubHost.waitUntil(() -> box.getChildCount() > 0 && box.getChildAt(0).findViewById(R.id.content) != null);
        for (int i = 0; i < box.getChildCount(); i++) {
            View row = box.getChildAt(i);
            boolean checked = row.findViewById(R.id.check_icon).getVisibility() == View.VISIBLE;
            System.out.println("3 ContentStatementDialog row: " + ((TextView) row.findViewById(R.id.content)).getText() + (checked ? " [当前]" : ""));
        }
        // Clicking the first row picks it, and the lambda prints the choice.
        box.getChildAt(0).performClick();

        // Encrypts and then decrypts with the same key, so one line shows the cipher text next to
        // the recovered plain text.
        String cipher = CloudAdCrypto.encrypt("magAd 示例文本", CloudAdCrypto.key());
        System.out.println("4 CloudAdCrypto key " + CloudAdCrypto.key() + ": " + cipher + " -> " + CloudAdCrypto.decrypt(cipher, CloudAdCrypto.key()));

        FrescoImageView imageView = new FrescoImageView(activity);
        AliyunVodPlayerView videoView = new AliyunVodPlayerView(activity);
        // Both views start hidden and are attached to a content root before the splash loader
        // receives them.
        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        ViewGroup root = new android.widget.FrameLayout(activity);
        root.addView(imageView);
        root.addView(videoView);
        activity.setContentView(root);
        final MagAdSplash splash = new MagAdSplash(activity, imageView, videoView);
        // A one-element array lets the anonymous listener store its outcome from inside the
        // callback.
        final String[] outcome = {null};
        splash.load(new MagAdSplash.Listener() {
            @Override
            public void onShown(int showTimeSecond) {
                outcome[0] = "onShown " + showTimeSecond + "s, ad " + splash.onAdClicked().title;
            }

            @Override
            public void onFallback(String reason) {
                outcome[0] = "onFallback " + reason;
            }
        });
        StubHost.waitUntil(() -> outcome[0] != null);
        // Also waits until the stub has counted at least one request before printing its counts.
        StubHost.waitUntil(() -> !StubServer.counts.isEmpty());
        System.out.println("5 MagAdSplash " + outcome[0] + "; server counts " + StubServer.counts);
    }
}
