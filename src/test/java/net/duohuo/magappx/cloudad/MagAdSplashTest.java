/*
 * Drives MagAdSplash against StubServer, whose static fields the tests set to choose the ad, an
 * HTTP 500 or a delay, and whose counts record exposure and click reports. Each test places hidden
 * image and player views in a bare Activity, loads through a fresh splash, and waits until the
 * Listener reports onShown or onFallback. Cases cover an image ad with single reports, the phone
 * sent only after login, the three fallbacks (no ad, failed request, timeout) and a video ad shown
 * through the player view.
 */
package net.duohuo.magappx.cloudad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.aliyun.player.aliyunplayer.widget.AliyunVodPlayerView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.duohuo.core.fresco.FrescoImageView;
import net.duohuo.core.ioc.Ioc;
import net.duohuo.magapp.R;
import net.duohuo.magappx.StubHost;
import net.duohuo.magappx.main.login.model.UserPreference;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MagAdSplashTest {

    private Activity activity;
    private FrescoImageView imageView;
    private AliyunVodPlayerView videoView;
    private MagAdSplash splash;
    /**
     * Seconds passed to onShown; null until it fires.
     */
    private Integer shownTime;
    /**
     * Reason passed to onFallback; null until a fallback happens.
     */
    private String fallback;

    @Before
    public void setUp() throws Exception {
        StubHost.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        imageView = new FrescoImageView(activity);
        videoView = new AliyunVodPlayerView(activity);
        // Both media views start hidden, and the video test waits for the player view to turn
        // VISIBLE as the sign that the video path was taken.
        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        FrameLayout root = new FrameLayout(activity);
        root.addView(imageView);
        root.addView(videoView);
        activity.setContentView(root);
    }

    /** 每次加载用一个新的 MagAdSplash，和开屏页一样 */
    private void load() {
        splash = new MagAdSplash(activity, imageView, videoView);
        // Reset so that a wait in a test sees only this load's outcome, not the previous load's.
        shownTime = null;
        fallback = null;
        splash.load(new MagAdSplash.Listener() {
            @Override
            public void onShown(int showTimeSecond) {
                shownTime = showTimeSecond;
            }

            @Override
            public void onFallback(String reason) {
                fallback = reason;
            }
        });
    }

    /**
     * Sums the counts over all request ids, because StubServer keys reports as requestId#event and
     * each ad request gets a new random request id.
     */
    private static int count(String event) {
        return StubServer.counts.entrySet().stream()
                .filter(e -> e.getKey().endsWith("#" + event)).mapToInt(e -> e.getValue()).sum();
    }

    @Test
    public void imageAdShowsReportsOnceAndClicksOnce() throws Exception {
        load();
        // Before the ad is shown, a click yields null and sends no report; the later click count
        // of exactly 1 confirms this.
        assertNull(splash.onAdClicked());
        StubHost.waitUntil(() -> shownTime != null || fallback != null);
        assertNull(fallback);
        assertEquals(3, (int) shownTime);
        assertTrue(splash.isShowing());
        StubHost.waitUntil(() -> count("exposure") == 1);

        // Two clicks both return ad 1001, yet the server must count just one click report.
        assertEquals(1001, splash.onAdClicked().id);
        assertEquals(1001, splash.onAdClicked().id);
        StubHost.waitUntil(() -> count("click") == 1);
        // The sleep and idle leave time for a second click report to arrive, so the count staying
        // at 1 shows none was sent.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count("click"));
        assertEquals(1, count("exposure"));
        splash.release();
        assertFalse(splash.isShowing());
    }

    @Test
    public void phoneSentOnlyWhenLoggedIn() throws Exception {
        // UserPreference comes from Ioc, so values set here reach the splash's request; a phone
        // with no token must not be sent.
        UserPreference user = Ioc.get(UserPreference.class);
        user.phone = "13800000000";
        load();
        StubHost.waitUntil(() -> StubServer.lastAdRequest != null);
        assertEquals("SPLASH", StubServer.lastAdRequest.getString("adType"));
        assertFalse(StubServer.lastAdRequest.containsKey("phone"));
        splash.release();

        // Cleared so that the wait below sees the second request and not the first.
        StubServer.lastAdRequest = null;
        // With a token set the user counts as logged in, and the phone then appears in the
        // request.
        user.token = "token";
        load();
        StubHost.waitUntil(() -> StubServer.lastAdRequest != null);
        assertEquals("13800000000", StubServer.lastAdRequest.getString("phone"));
    }

    @Test
    public void noAdErrorAndSlowServerFallBack() throws Exception {
        // With no SPLASH entry, StubServer answers with a null ad, which the splash reports as the
        // no-ad fallback.
        StubServer.ads.remove("SPLASH");
        load();
        StubHost.waitUntil(() -> fallback != null);
        assertEquals("本次无广告", fallback);

        // failing makes StubServer answer every API call with HTTP 500, which turns into a reason
        // that starts with that status code.
        StubServer.failing = true;
        load();
        StubHost.waitUntil(() -> fallback != null);
        assertTrue(fallback.startsWith("请求失败 code=500"));

        // The slow case needs failing cleared: a failing server answers 500 before recording
        // lastAdRequest, so the wait below would never end.
        StubHost.start();
        // A 1500 ms delay exceeds the splash's 800 ms limit, so advancing the main looper by 801
        // ms fires the timeout fallback before any reply.
        StubServer.delayMillis = 1500;
        load();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(801));
        assertEquals("请求超时 800ms", fallback);
        // The late reply still arrives; once it is handled, nothing may be shown and no exposure
        // reported, so a reply after the timeout has no effect.
        StubHost.waitUntil(() -> StubServer.lastAdRequest != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownTime);
        assertEquals(0, count("exposure"));
    }

    @Test
    public void videoAdShowsThroughPlayer() throws Exception {
        // Replaces the SPLASH ad with a video ad, so the player view is used instead of the image
        // view.
        StubServer.ads.put("SPLASH", JSON.parseObject("{\"id\":1002,\"mediaType\":\"VIDEO\",\"mediaUrl\":\"/static/ad.mp4\",\"title\":\"视频\"}"));
        load();
        StubHost.waitUntil(() -> videoView.getVisibility() == View.VISIBLE || fallback != null);
        assertNull(fallback);
        assertNull(shownTime);
        // 封面 res:/2131233368 即占位图 welcome_750x1370
        assertEquals(2131233368, R.drawable.welcome_750x1370);
        // The player view's first child is its cover image, so a drawable there shows the cover
        // was set from a res:/ uri.
        assertNotNull(((ImageView) videoView.getChildAt(0)).getDrawable());
        // The player posts its first-frame callback; idling the looper delivers it, and only then
        // does onShown report the 5-second time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(5, (int) shownTime);
        StubHost.waitUntil(() -> count("exposure") == 1);
    }
}
