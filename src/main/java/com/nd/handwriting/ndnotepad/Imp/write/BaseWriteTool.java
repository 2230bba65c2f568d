/*
 * Defines the shared contract for writing tools: the host StrokeList feeds touch events to
 * onTouchEvent and asks drawContent to put the offscreen bitmap on screen, while subclasses reuse
 * the stylus filters and the two-finger zoom helpers here. computeZoomedTransform turns the start
 * and current finger positions into a clamped Transform2D that is committed to the page.
 * drawZoomedBitmap previews the same gesture live by stretching the bitmap. Both use
 * computeZoomScale, so the preview matches the committed result except where clamping changes the
 * scale.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.nd.handwriting.ndnotepad.Imp.input.HandWritingSettings;

/**
 * 各书写工具的抽象基类，定义触摸事件处理与绘制的模板流程
 */
public abstract class BaseWriteTool {
    protected StrokeList view;
    /**
     * Reused by drawZoomedBitmap on every frame so no rectangles are allocated while drawing.
     */
    private RectF dstRect = new RectF();
    private Rect srcRect = new Rect();

    protected BaseWriteTool(StrokeList doodle) {
        this.view = doodle;
    }

    protected NotePage getPage() {
        return view.getCurrentPage();
    }

    abstract protected boolean onTouchEvent(MotionEvent event);

    abstract protected void drawContent(Canvas canvas, Bitmap offscreen);

    abstract protected void onCancel();

    /**
     * 重置内部状态（指针 ID 等）
     */
    protected void onReset() {
    }

    public boolean isMoveGestureWhileWriting() {
        return view.getMoveGestureWhileWriting();
    }

    public int getMoveGestureMinDistance() {
        return view.getMoveGestureMinDistance();
    }

    /**
     * 按当前页面的变换换算画笔线宽
     * @return 画布坐标系下的画笔线宽
     */
    public float getStrokeWidth() {
        // The pen thickness goes through BrushUtil.scaleThickness with the current page's
        // transform, so the returned width depends on that page's view state and not only on the
        // pen setting.
        return BrushUtil.scaleThickness(view.getCurrentPage().transform, view.getPenThickness());
    }

    protected boolean acceptsEvent(MotionEvent event) {
        // With stylusOnly off every event passes; with it on, only events that HandWritingSettings
        // identifies as stylus events pass.
        return !view.stylusOnly || HandWritingSettings.isStylusEvent(event);
    }

    /**
     * 判断是否是手指触摸事件（非手写笔），用于手势识别
     */
    protected boolean acceptsFingerEvent(MotionEvent event) {
        // True when stylusOnly is off, or when it is on and the event is not from a stylus, so
        // fingers stay usable for gestures while only the stylus draws.
        return !view.stylusOnly || (view.stylusOnly && !HandWritingSettings.isStylusEvent(event));
    }

    /**
     * 额外触摸事件处理，默认不处理，子类可重写
     */
    protected boolean onExtraTouch(MotionEvent event) {
        return false;
    }

    /**
     * 双指缩放/平移手势：根据两指的起始与当前位置，计算新的画布变换矩阵
     * @return 更新后缩放与平移后的新 Transform2D
     */
    protected Transform2D computeZoomedTransform(Transform2D oldTrans, float x1, float x2, float x3, float x4,
            float y1, float y2, float y3, float y4) {
        // The points are paired as start and current: (x1,y1) and (x3,y3) are the two fingers'
        // start points, and (x2,y2) and (x4,y4) are their current points, which is the order
        // PenStrokeTool passes them in.
        float tx = oldTrans.x;
        float ty = oldTrans.y;
        float scale = oldTrans.scale;
        float factor = computeZoomScale(x1, x2, x3, x4, y1, y2, y3, y4);
        float newScale = scale * factor;

        float w = view.bufferCanvas.getWidth();
        float h = view.bufferCanvas.getHeight();
        float maxDim = Math.max(w, h);
        float minDim = Math.min(w, h);

        // The scale is clamped between 0.4 × the shorter buffer side and 5 × the longer side; for
        // example, on a 1000×800 buffer it stays within 320..5000.
        if (newScale < minDim * 0.4f) {
            newScale = minDim * 0.4f;
        }
        if (newScale > maxDim * 5) {
            newScale = maxDim * 5;
        }

        // Recomputed so the translation below uses the clamped factor rather than the raw finger
        // ratio.
        factor = newScale / scale;

        // Scales the old offset about the fingers' start midpoint and moves it to their current
        // midpoint, so the content under the fingers follows them; for example, tx 0, start
        // midpoint 100, factor 2 and current midpoint 150 give 0 - 200 + 150 = -50.
        float newX = tx * factor - (x1 + x3) / 2 * factor + (x2 + x4) / 2;
        float newY = ty * factor - (y1 + y3) / 2 * factor + (y2 + y4) / 2;

        return new Transform2D(newX, newY, newScale);
    }

    protected float computeZoomScale(float x1, float x2, float x3, float x4, float y1, float y2, float y3, float y4) {
        float factor = 1;
        // When the host fixes zoom, the factor stays 1 and the gesture only pans.
        if (!view.getMoveGestureFixZoom()) {
            float xDiff = x1 - x3;
            float yDiff = y1 - y3;
            float oldDist = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
            // Fingers that started under 10 px apart give an unstable ratio, so no zoom is
            // applied.
            if (oldDist < 10) {
                return factor;
            }

            xDiff = x2 - x4;
            yDiff = y2 - y4;
            float newDist = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);

            factor = newDist / oldDist;
            // Ratios outside 0.1..10 are treated as noise and reset to 1.
            if (factor < 0.1f || factor > 10) {
                factor = 1;
            }
        }
        return factor;
    }

    /**
     * 双指变换期间的画面：按缩放因子绘制原始位图，提供实时视觉反馈
     */
    protected void drawZoomedBitmap(Canvas canvas, Bitmap offscreen, float x1, float x2, float x3, float x4, float y1,
            float y2, float y3, float y4) {
        // Fills with opaque grey so areas that the shrunk or shifted bitmap no longer covers show
        // no stale pixels.
        canvas.drawARGB(255, 170, 170, 170);

        float w = canvas.getWidth();
        float h = canvas.getHeight();
        float factor = computeZoomScale(x1, x2, x3, x4, y1, y2, y3, y4);
        float centerX1 = (x1 + x3) / 2;
        float centerY1 = (y1 + y3) / 2;
        float centerX2 = (x2 + x4) / 2;
        float centerY2 = (y2 + y4) / 2;
        // Maps the whole bitmap through the same scaling about the midpoints as
        // computeZoomedTransform; this preview uses the unclamped factor.
        dstRect.set(-centerX1 * factor + centerX2, -centerY1 * factor + centerY2, (-centerX1 + w) * factor + centerX2,
                (-centerY1 + h) * factor + centerY2);
        srcRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawBitmap(offscreen, srcRect, dstRect, null);
    }

}
