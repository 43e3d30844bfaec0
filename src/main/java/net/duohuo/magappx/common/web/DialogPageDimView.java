/*
 * Paints a translucent black layer over the whole view, leaving a hole with rounded top corners
 * that runs from holeTop to the bottom, and decides where each gesture goes. A gesture whose
 * ACTION_DOWN lands in the hole is copied, shifted up by holeTop and sent to the touch target.
 * Other gestures are consumed here, and an ACTION_UP outside the hole calls the dismiss listener.
 * setHole must get the same offset at which the target sits.
 */
package net.duohuo.magappx.common.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * DialogPage 的 dim 视图。
 * <p>
 * 蒙层覆盖整个屏幕，但自 holeTop 往下留出一个顶部圆角的镂空（dialog 主体区域）：
 * <ul>
 *   <li>点击蒙层区（dialog 以外）由该视图消费并回调关闭；</li>
 *   <li>在 dialog 区按下的事件序列经命中测试后透传给下方的 webview，
 *       由 web 内容决定行为。</li>
 * </ul>
 */
public class DialogPageDimView extends View {

    /** 蒙层颜色 0x80000000 */
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** 复用的蒙层绘制路径 */
    private final Path dimPath = new Path();

    /** 透传事件的目标视图（webview） */
    private View touchTarget;

    /** 点击蒙层区关闭 dialog 的回调 */
    private OnClickListener dismissListener;

    /** dialog 主体区相对蒙层视图顶部的偏移（px），该高度以上露出蒙层 */
    private float holeTop;

    /** 镂空区顶部两个圆角的半径（px） */
    private float cornerRadius;

    /** 一次按下序列是否落在镂空区内，按下时锁定，需要转发给 webview */
    private boolean forwarding;

    public DialogPageDimView(Context context) {
        this(context, null);
    }

    public DialogPageDimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x80000000);
        setClickable(true);
    }

    /**
     * 设置 dialog 主体区：holeTop 为自顶部算起的留白高度（含状态栏高度）
     */
    public void setHole(float holeTop, float cornerRadius) {
        this.holeTop = holeTop;
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    public void setTouchTarget(View target) {
        this.touchTarget = target;
    }

    public void setOnDismissListener(OnClickListener listener) {
        this.dismissListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        dimPath.reset();
        // The outer rectangle and the hole overlap; with EVEN_ODD filling, the area covered twice
        // (the hole) stays unpainted.
        dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        RectF holeRect = new RectF(0, holeTop, getWidth(), getHeight());
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the top two corners are rounded.
        dimPath.addRoundRect(holeRect, new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0
        }, Path.Direction.CW);
        dimPath.setFillType(Path.FillType.EVEN_ODD);
        canvas.drawPath(dimPath, dimPaint);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // The route is fixed only on ACTION_DOWN, so a drag that starts in the hole keeps going to
        // the webview even after it leaves the hole.
        if (action == MotionEvent.ACTION_DOWN && inHole(ev.getX(), ev.getY())) {
            forwarding = true;
        }
        // When no target is set, the gesture falls through to onTouchEvent, where an UP inside the
        // hole does nothing.
        if (forwarding && touchTarget != null) {
            MotionEvent copy = MotionEvent.obtain(ev);
            // For example, a touch at y=500 with holeTop 204 reaches the target at y=296, which
            // assumes the target's top edge is at holeTop in this view.
            copy.offsetLocation(0, -holeTop);
            touchTarget.dispatchTouchEvent(copy);
            copy.recycle();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The flag is cleared on UP or CANCEL so the next ACTION_DOWN decides the route
                // again.
                forwarding = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Only a release outside the hole closes the dialog; a gesture that starts on the dim
            // area and ends in the hole does nothing.
            if (dismissListener != null && !inHole(ev.getX(), ev.getY())) {
                dismissListener.onClick(this);
            }
        }
        return true;
    }

    private boolean inHole(float x, float y) {
        // All bounds are inclusive, so a point exactly on holeTop counts as inside the hole.
        return x >= 0 && x <= getWidth() && y >= holeTop && y <= getHeight();
    }
}
