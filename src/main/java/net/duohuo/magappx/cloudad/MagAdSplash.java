/*
 * Runs one splash ad. load starts an 800 ms request timer and asks CloudAdClient for an ad; on a
 * hit, showAsset starts a 3 s timer and shows the ad as a video or an image. The first outcome
 * settles the run: onAssetReady sets shown, reports exposure and calls onShown with the display
 * time, while any failure or timeout goes to fallback, which sets finished and calls onFallback.
 * Both check these flags, so the listener gets at most one of the two calls. Afterwards,
 * onAdClicked reports a click once and returns the ad, and release stops the player and drops
 * pending callbacks.
 */
package net.duohuo.magappx.cloudad;

import android.app.Activity;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.aliyun.player.IPlayer;
import com.aliyun.player.aliyunplayer.widget.AliyunVodPlayerView;
import com.aliyun.player.source.UrlSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.HashSet;
import java.util.Set;

import net.duohuo.core.fresco.FrescoImageView;
import net.duohuo.core.ioc.Ioc;
import net.duohuo.core.util.IUtil;
import net.duohuo.core.util.LogUtil;
import net.duohuo.magapp.R;
import net.duohuo.magappx.API;
import net.duohuo.magappx.main.login.model.UserPreference;

/**
 * magAd 广告位（{@link #AD_TYPE}）：请求广告 -> 上屏展示（视频 / 图片）
 * -> 曝光 / 点击上报 -> 兜底通知。
 */
public class MagAdSplash {
    private static final String TAG = "cloudad";

    /** magAd 的投放类型。 */
    private static final String AD_TYPE = "SPLASH";

    /** 默认展示时长（秒），广告未下发 showTime 时使用。 */
    private static final int DURATION_SECOND = 5;

    /** 请求阶段预算：&gt;800ms 视为超时，直接兜底。 */
    private static final long REQUEST_TIMEOUT = 800L;

    /** 素材上屏预算：从决定展示到真正能看见，&gt;3s 没上屏就兜底。 */
    private static final long ASSET_TIMEOUT = 3000L;

    /** 用于上报去重。 */
    private static final Set<String> REPORTED = new HashSet<>();

    private final Activity activity;
    private final FrescoImageView imageView;
    private final AliyunVodPlayerView videoView;

    /**
     * A main-looper handler, so both timeouts, the delayed video source and the fallbacks they
     * trigger run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Listener listener;
    private CloudAdResponse response;

    /**
     * finished means the run ended through fallback or release; shown means the asset became
     * visible. Once either flag is set, later result and media callbacks are ignored.
     */
    private boolean finished;
    private boolean shown;
    /**
     * Guards for this instance; markReported adds a process-wide check keyed by requestId, so a
     * request is not reported twice even across instances.
     */
    private boolean exposureReported;
    private boolean clickReported;

    /**
     * Posted by load and removed when the ad result or a failure arrives; if it fires first, the
     * run falls back.
     */
    private final Runnable requestTimeout = new Runnable() {
        @Override
        public void run() {
            fallback("请求超时 800ms");
        }
    };

    /**
     * Posted by showAsset and removed in onAssetReady; if it fires, the media did not become
     * visible within 3 s.
     */
    private final Runnable assetTimeout = new Runnable() {
        @Override
        public void run() {
            fallback("素材上屏超时 3000ms");
        }
    };

    /**
     * Either view may be null; the matching show method then falls back.
     */
    public MagAdSplash(Activity activity, FrescoImageView imageView, AliyunVodPlayerView videoView) {
        this.activity = activity;
        this.imageView = imageView;
        this.videoView = videoView;
    }

    public interface Listener {
        /** 已上屏且展示成功，参数为展示时长（秒）。 */
        void onShown(int showTimeSecond);

        /** 各环节失败 / 超时：通知页面兜底继续，未展示。 */
        void onFallback(String reason);
    }

    /** 已登录时返回用户手机号，否则返回 null。 */
    public static String currentPhone() {
        // Any exception from the lookup is swallowed and treated as not logged in.
        try {
            UserPreference preference = Ioc.get(UserPreference.class);
            // A phone counts only when a token is present as well.
            if (preference != null && !TextUtils.isEmpty(preference.token) && !TextUtils.isEmpty(preference.phone)) {
                return preference.phone;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /** 拉取 magAd 单个广告位并上屏。*/
    public void load(final Listener listener) {
        // Call once per instance: the flags are never reset, so after a run has ended, a second
        // load's results are ignored by the checks below.
        this.listener = listener;
        // 超时开始计时
        handler.postDelayed(requestTimeout, REQUEST_TIMEOUT);

        CloudAdRequest request = new CloudAdRequest(AD_TYPE);
        String phone = currentPhone();
        if (!TextUtils.isEmpty(phone)) {
            request.withPhone(phone);
        }
        LogUtil.i(TAG, "magAd 请求 adType=" + request.adType + " phone=" + (TextUtils.isEmpty(phone) ? "未登录，不传" : phone));

        CloudAdClient.get().requestAd(request, new CloudAdCallback<CloudAdResponse>() {
            @Override
            public void onSuccess(CloudAdResponse result) {
                // An answer that arrives after a timeout, a fallback or release is dropped.
                if (finished || shown) {
                    return;
                }
                // The request timer stops before showAsset starts the asset timer, so each stage
                // is covered by only one timer.
                handler.removeCallbacks(requestTimeout);
                // A null result and a result without an ad end the run the same way.
                if (result == null || !result.hasAd()) {
                    fallback("本次无广告");
                    return;
                }
                // Saved before showAsset because onAssetReady, showTime and onAdClicked all read
                // it.
                response = result;
                LogUtil.i(TAG, "magAd 命中 requestId=" + result.requestId + " ad=" + JSON.toJSONString(result.ad));
                showAsset(result.ad);
            }

            @Override
            public void onFailure(int code, String message) {
                if (finished || shown) {
                    return;
                }
                handler.removeCallbacks(requestTimeout);
                fallback("请求失败 code=" + code + " msg=" + message);
            }
        });
    }

    /**
     * 用户点击广告：上报点击并返回当前广告（用于由页面自行决定跳转）。
     * 点击仅上报一次；只有广告真正展示后才触发。
     */
    public CloudAdItem onAdClicked() {
        // Returns null before the asset is visible and after release or fallback, so a tap at
        // those times reports nothing.
        if (!isShowing() || response == null || response.ad == null) {
            return null;
        }
        // clickReported is set before markReported, so this instance does not try again even when
        // another instance already reported the key.
        if (!clickReported) {
            clickReported = true;
            final String requestId = response.requestId;
            final long adId = response.ad.id;
            // false means a click for this requestId was already reported in this process.
            if (markReported(requestId + "#click")) {
                LogUtil.i(TAG, "magAd 上报点击 requestId=" + requestId + " adId=" + adId);
                CloudAdClient.get().reportClick(requestId, adId, new CloudAdCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        LogUtil.i(TAG, "magAd 点击上报成功 requestId=" + requestId);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        LogUtil.e(TAG, "magAd 点击上报失败 code=" + code + " msg=" + message);
                    }
                });
            }
        }
        // The ad is returned on every tap while it is showing; only the report happens once.
        return response.ad;
    }

    /** 当前是否已上屏且未结束。 */
    public boolean isShowing() {
        return shown && !finished;
    }

    private int showTime() {
        // Example: a showTime of 0 or less, or no ad, gives 5 seconds; a showTime of 8 gives 8.
        int time = (response != null && response.ad != null) ? response.ad.showTime : 0;
        return time > 0 ? time : DURATION_SECOND;
    }

    /** 页面终结时调用，释放视频并清理所有回调，防止泄漏/重复。 */
    public void release() {
        // Setting finished first makes later result and media callbacks stop early;
        // removeCallbacksAndMessages(null) drops both timers and the pending video source.
        finished = true;
        handler.removeCallbacksAndMessages(null);
        if (videoView != null) {
            try {
                // Errors from stopping the player are ignored so that release always completes.
                videoView.onStop();
            } catch (Exception ignored) {
            }
        }
    }

    // ---------- 素材上屏 ----------

    private void showAsset(CloudAdItem ad) {
        // Started before either branch, so media that never loads still ends the run through
        // fallback after 3 s.
        handler.postDelayed(assetTimeout, ASSET_TIMEOUT);
        // Any mediaType other than VIDEO, in any letter case, is shown as an image.
        if ("VIDEO".equalsIgnoreCase(ad.mediaType)) {
            showVideo(ad);
        } else {
            showImage(ad);
        }
    }

    private void showImage(CloudAdItem ad) {
        if (imageView == null) {
            fallback("图片容器为空");
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(API.fixUrl(ad.mediaUrl)))
                // 按屏幕宽高解码，避免用原始大图占内存
                .setResizeOptions(new ResizeOptions(IUtil.getDisplayWidth(), IUtil.getDisplayHeight(), 4000))
                .build();

        final PipelineDraweeControllerBuilder draweeBuilder = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                .setImageRequest(request)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo info, Animatable anim) {
                        // Animated images are started here; a static image gives a null anim. In
                        // both cases the image is now set, which counts as being on screen.
                        if (anim != null) {
                            anim.start();
                        }
                        onAssetReady();
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // A failed image load ends the run, unless the asset already showed or the
                        // run already ended.
                        fallback("图片加载失败: " + throwable);
                    }
                });
        imageView.setController(draweeBuilder.build());
    }

    private void showVideo(final CloudAdItem ad) {
        if (videoView == null) {
            fallback("播放器为空");
            return;
        }
        // 先用图片衬底，首帧出来后由视频盖住
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.welcome_750x1370);
        }
        videoView.setVisibility(View.VISIBLE);

        // Hides network-change prompts, the control bar and fullscreen, so the ad plays without
        // player controls.
        videoView.isHideNetChangeView = true;
        videoView.setControlBarCanShow(false);
        videoView.setisOpenFullS(false);
        // 填满整个屏幕，省得上下留一截黑的
        videoView.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FILL);

        videoView.setAutoPlay(true);
        // The ad video plays muted.
        videoView.setCurrentVolume(0.0f);
        // 占位封面
        try {
            // If setting the cover throws, the error is only logged and playback still starts.
            videoView.setCoverUri("res:/2131233368");
        } catch (Exception e) {
            LogUtil.e(TAG, "magAd 设置封面失败: " + e);
        }
        // 首帧渲染出来才算上屏
        videoView.setOnFirstFrameStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                onAssetReady();
            }
        });

        final UrlSource source = new UrlSource();
        source.setUri(API.fixUrl(ad.mediaUrl));
        // The source is set 100 ms later and is skipped if the run has ended by then; release and
        // fallback also remove this pending runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finished && videoView != null) {
                    videoView.setLocalSource(source);
                }
            }
        }, 100);
    }

    // ---------- 上屏成功 / 失败 ----------

    private void onAssetReady() {
        // Ignores a repeated frame or image callback, a callback that arrives after fallback, and
        // a missing response.
        if (shown || finished || response == null || response.ad == null) {
            return;
        }
        shown = true;
        // Stopping the asset timer keeps assetTimeout from firing after success; fallback would
        // return early anyway because shown is now set.
        handler.removeCallbacks(assetTimeout);
        final int showTime = showTime();
        LogUtil.i(TAG, "magAd 上屏 requestId=" + response.requestId + " adId=" + response.ad.id
                + " mediaType=" + response.ad.mediaType + " showTime=" + showTime + " title=" + response.ad.title);
        // 曝光只报一次，点击在 onAdClicked 里单独上报。
        reportExposure();
        if (listener != null) {
            listener.onShown(showTime);
        }
    }

    private void reportExposure() {
        if (exposureReported || response == null || response.ad == null) {
            return;
        }
        // Set before markReported, so this instance makes only one attempt even when the key is
        // already recorded.
        exposureReported = true;
        final String requestId = response.requestId;
        final long adId = response.ad.id;
        // false means exposure for this requestId was already reported in this process.
        if (!markReported(requestId + "#exposure")) {
            LogUtil.i(TAG, "magAd 曝光已上报过，跳过 requestId=" + requestId);
            return;
        }
        LogUtil.i(TAG, "magAd 上报曝光 requestId=" + requestId + " adId=" + adId);
        CloudAdClient.get().reportExposure(requestId, adId, new CloudAdCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                LogUtil.i(TAG, "magAd 曝光上报成功 requestId=" + requestId);
            }

            @Override
            public void onFailure(int code, String message) {
                LogUtil.e(TAG, "magAd 曝光上报失败 code=" + code + " msg=" + message);
            }
        });
    }

    /** 失败 / 超时：未展示，通知页面兜底，结束本次。*/
    private void fallback(String reason) {
        // Runs at most once and never after the asset has shown, so onShown and onFallback never
        // both reach the listener.
        if (shown || finished) {
            return;
        }
        finished = true;
        // Clears both timers and the pending video source.
        handler.removeCallbacksAndMessages(null);
        LogUtil.i(TAG, "magAd 回落: " + reason);
        if (listener != null) {
            listener.onFallback(reason);
        }
    }

    /**
     * Returns true only the first time a key is added in this process, and the lock keeps that
     * true across threads. Keys are the requestId plus "#click" or "#exposure", for example
     * "r1#exposure"; the set only grows.
     */
    private static boolean markReported(String key) {
        synchronized (REPORTED) {
            return REPORTED.add(key);
        }
    }
}
