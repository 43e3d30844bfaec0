/*
 * A Fresco drawee view that can only be built in code, with legacy visibility handling switched on
 * at creation.
 */
package net.duohuo.core.fresco;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Fresco 的图片视图。
 */
public class FrescoImageView extends SimpleDraweeView {

    public FrescoImageView(Context context) {
        super(context);
        // 由视图自身的可见性通知 drawee 开始/停止加载
        setLegacyVisibilityHandlingEnabled(true);
    }
}
