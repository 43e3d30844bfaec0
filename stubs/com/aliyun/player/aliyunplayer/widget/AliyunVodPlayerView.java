/*
 * Stand-in for the Aliyun player view (a video player is not served here and is not rebuilt):
 * it shows the cover image and, once a source is set while auto play is on,
 * reports the first frame once. It decodes and renders no video.
 */
package com.aliyun.player.aliyunplayer.widget;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.source.UrlSource;

public class AliyunVodPlayerView extends FrameLayout {

    public boolean isHideNetChangeView;

    private final ImageView coverView;
    private boolean autoPlay;
    private IPlayer.OnRenderingStartListener firstFrameListener;
    private boolean playing;

    public AliyunVodPlayerView(Context context) {
        super(context);
        coverView = new ImageView(context);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // no control bar, full screen, scaling or sound here: these settings change nothing

    public void setControlBarCanShow(boolean canShow) {
    }

    public void setisOpenFullS(boolean open) {
    }

    public void setScaleMode(IPlayer.ScaleMode mode) {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setCurrentVolume(float volume) {
    }

    /** 只认 "res:/资源id" 形式的封面 */
    public void setCoverUri(String uri) {
        coverView.setImageResource(Integer.parseInt(uri.substring("res:/".length())));
    }

    public void setOnFirstFrameStartListener(IPlayer.OnRenderingStartListener listener) {
        firstFrameListener = listener;
    }

    public void setLocalSource(UrlSource source) {
        if (autoPlay && !playing) {
            playing = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (playing && firstFrameListener != null) {
                        firstFrameListener.onRenderingStart();
                    }
                }
            });
        }
    }

    public void onStop() {
        playing = false;
    }
}
