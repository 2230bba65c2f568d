/*
 * Draws freehand strokes into the view's buffer canvas as points arrive and can turn a two-finger
 * pinch into a page pan and zoom. Samples, including historical ones, collect in the inherited xs,
 * ys and pressures arrays; drawStrokeByType renders them, with drawnSegments tracking rendering
 * progress, and commitSegment flushes near 1024 points or when the drawing pointer lifts. A pinch
 * tracks a primary and a secondary pointer id; drawContent previews it, and lifting either finger
 * commits it through computeZoomedTransform. isSmallTouch disables pinching for large contacts or
 * more than two pointers.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.nd.handwriting.ndnotepad.Imp.write.Element.ToolType;

import junit.framework.Assert;

/**
 * 自由笔绘制工具。
 * 负责接收手写笔/触摸事件，缓存点数据并在离屏画布上即时渲染笔画。
 */
public class PenStrokeTool extends PenTool {
    // 指尖双指缩放/平移手势相关的坐标缓存
    private float startX1, startY1, startX2, startY2, curX1, curY1, curX2, curY2;
    /**
     * Latest sample of the drawing pointer, appended to the point arrays on each move.
     */
    private float currentX, currentY, currentPressure;
    private long eventTime, prevEventTime;
    private int activePointerId = -1;  // 当前绘制笔画使用的指针 ID
    /**
     * Id of the first finger of a possible pinch; -1 when none is pending.
     */
    private int primaryPointerId = -1;
    /**
     * Id of the second finger, set only once it lands far enough from the first; any value other
     * than -1 means a pinch is active and drawing is suspended.
     */
    private int secondaryPointerId = -1;
    /**
     * Cleared when a contact box exceeds 30 square px or more than two pointers appear; only a
     * fresh single-pointer down sets it again.
     */
    private Boolean isSmallTouch = true;
    private int pointerCount = 0;

    protected PenStrokeTool(StrokeList doodle) {
        super(doodle);
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Forgets every tracked pointer so the next down starts clean.
        activePointerId = primaryPointerId = secondaryPointerId = -1;
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        boolean repaint = true;
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_MOVE) {
            // 尚未进入双指手势时，持续更新主指针位置
            if (isMoveGestureWhileWriting()) {
                // Until a second finger arrives, the primary's start point follows it, so the
                // pinch starts from wherever the first finger is when the second lands.
                if (primaryPointerId != -1 && secondaryPointerId == -1) {
                    int idx = event.findPointerIndex(primaryPointerId);
                    if (idx != -1) {
                        startX1 = curX1 = event.getX(idx);
                        startY1 = curY1 = event.getY(idx);
                    }
                }
            }

            pointerCount = event.getPointerCount();
            if (isSmallTouch == true && pointerCount > 2) {
                isSmallTouch = false;
            }

            if (isSmallTouch == true) {

                float point_x = event.getX();
                float point_y = event.getY();
                float major = event.getTouchMajor();
                float minor = event.getTouchMinor();
                // Builds the bounding box of the contact ellipse from touch major and minor; for
                // example, major 8 and minor 6 give about 8×6 = 48, which is above 30, so the
                // touch counts as large.
                Rect rect = new Rect((int) (point_x - major / 2), (int) (point_y - minor / 2),
                        (int) (point_x + major / 2), (int) (point_y + minor / 2));

                if (rect.width() * rect.height() > 30) {
                    isSmallTouch = false;
                }
            }

            // During a pinch only the finger positions are updated and the preview redrawn; no
            // points are added to the stroke.
            if (isMoveGestureWhileWriting() && secondaryPointerId != -1) {
                if (isSmallTouch == true) {
                    Assert.assertTrue(primaryPointerId != -1);
                    int index_p = event.findPointerIndex(primaryPointerId);
                    int index_s = event.findPointerIndex(secondaryPointerId);
                    if (index_p != -1 && index_s != -1) {
                        curX1 = event.getX(index_p);
                        curY1 = event.getY(index_p);
                        curX2 = event.getX(index_s);
                        curY2 = event.getY(index_s);
                        view.invalidate();
                    }
                }
            } else {
                // pointCount 0 means no stroke is in progress, so the move is ignored.
                if (activePointerId != -1 && pointCount != 0) {
                    int index_p = event.findPointerIndex(activePointerId);

                    if (index_p != -1) {
                        prevEventTime = eventTime;
                        eventTime = event.getEventTime();
                        currentX = event.getX(index_p);
                        currentY = event.getY(index_p);
                        currentPressure = event.getPressure(index_p);

                        // 缓冲区满则提交当前笔画段
                        if ((event.getHistorySize() + this.pointCount + 1) >= 1024) {
                            commitSegment();
                            this.drawnSegments = 0;
                        }

                        // Historical samples are stored before the current one so the points stay
                        // in time order.
                        for (int h = 0; h < event.getHistorySize(); h++) {
                            this.xs[this.pointCount] = event.getHistoricalX(index_p, h);
                            this.ys[this.pointCount] = event.getHistoricalY(index_p, h);
                            this.pressures[this.pointCount] = event.getHistoricalPressure(index_p, h);
                            this.pointCount += 1;
                        }

                        this.xs[this.pointCount] = this.currentX;
                        this.ys[this.pointCount] = this.currentY;
                        this.pressures[this.pointCount] = this.currentPressure;
                        this.pointCount += 1;
                        // Only the points added since drawnSegments are rendered here.
                        drawStrokeByType(view.bufferCanvas, action);
                    }
                }
            }

        } else if (action == MotionEvent.ACTION_DOWN) {
            // 清除已绘制段数
            this.drawnSegments = 0;

            // A single-pointer down turns pinch detection back on before the size test below.
            if (event.getPointerCount() == 1) {
                isSmallTouch = true;
            }

            if (isSmallTouch == true) {
                float point_x = event.getX();
                float point_y = event.getY();
                float major = event.getTouchMajor();
                float minor = event.getTouchMinor();
                Rect rect = new Rect((int) (point_x - major / 2), (int) (point_y - minor / 2),
                        (int) (point_x + major / 2), (int) (point_y + minor / 2));

                if (rect.width() * rect.height() > 30) {
                    isSmallTouch = false;
                }

            }

            // The junit assert throws if a down ever reports more than one pointer.
            Assert.assertTrue(event.getPointerCount() == 1);
            eventTime = System.currentTimeMillis();
            prevEventTime = eventTime;

            event.getPointerCount();

            // 记录按下点并准备手势检测
            if (acceptsFingerEvent(event) && isMoveGestureWhileWriting() && event.getPointerCount() == 1) {
                this.primaryPointerId = event.getPointerId(0);
                this.secondaryPointerId = -1;
                startX1 = curX1 = event.getX();
                startY1 = curY1 = event.getY();
            }

            // If a pointer was still tracked, this down only clears it and starts no stroke; the
            // next down does.
            if (activePointerId != -1) {
                activePointerId = -1;
            } else if (acceptsEvent(event)) {
                // 初始化单指绘制笔画
                xs[0] = currentX = event.getX();
                ys[0] = currentY = event.getY();
                pressures[0] = currentPressure = event.getPressure();

                pointCount = 1;
                activePointerId = event.getPointerId(0);
                // Paint is refreshed at each stroke start, so color or tool changes take effect
                // from the next down.
                updatePaint();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP) {
            // Renders the remaining points first; for ACTION_UP, drawSmoothStroke also closes the
            // outline at the last sample.
            drawStrokeByType(view.bufferCanvas, action);
            int index = event.getActionIndex();
            int id = event.getPointerId(index);
            // Only the drawing pointer's lift ends the stroke, and it also cancels any pending
            // pinch.
            if (id == activePointerId) {
                commitSegment();
                pointCount = 0;
                view.finishStroke();
                // New pointer for drawing will be assigned when finger comes
                // down again.
                secondaryPointerId = -1;
                primaryPointerId = -1;
                activePointerId = -1;
            } else if (isMoveGestureWhileWriting() && isSmallTouch) {
                if (id == primaryPointerId || id == secondaryPointerId) {
                    if (primaryPointerId != -1 && secondaryPointerId != -1) {
                        NotePage page = getPage();

                        // 将手势累积的缩放与平移变换应用到当前页
                        Transform2D trans = computeZoomedTransform(page.getTransform(), startX1, curX1,
                                startX2, curX2, startY1, curY1, startY2, curY2);
                        // The page is redrawn into the buffer with the new transform before the
                        // ids are cleared, so the normal copy in drawContent shows the result.
                        page.setTransformForCanvas(trans, view.bufferCanvas);
                        page.draw(view.bufferCanvas);
                        secondaryPointerId = -1;
                        primaryPointerId = -1;

                        view.invalidate();
                    }
                }
            }

        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // 记录第二指起始位置
            if (primaryPointerId == -1 || secondaryPointerId != -1)
                return repaint;
            int index = event.getActionIndex();
            startX2 = curX2 = event.getX(index);
            startY2 = curY2 = event.getY(index);

            float xdiff = curX2 - curX1;
            float ydiff = curY2 - curY1;
            float moveDistance = (float) Math.sqrt(xdiff * xdiff + ydiff * ydiff);

            // The pinch starts only when the second finger lands at least
            // getMoveGestureMinDistance from the first, the touch is small, and exactly two
            // pointers are down; otherwise the finger is ignored.
            if (moveDistance >= getMoveGestureMinDistance() && isSmallTouch && event.getPointerCount() == 2) {
                this.secondaryPointerId = event.getPointerId(index);
            }
            repaint = false;

        } else
            repaint = false;

        return repaint;
    }

    @Override
    @SuppressLint("NewApi")
    protected void drawContent(Canvas canvas, Bitmap offscreen) {

        // Shows the stretched preview during a pinch, and otherwise copies the buffer unchanged.
        if (this.secondaryPointerId != -1 && isSmallTouch) {
            drawZoomedBitmap(canvas, offscreen, startX1, curX1, startX2, curX2, startY1, curY1, startY2, curY2);
        } else {
            canvas.drawBitmap(offscreen, 0, 0, null);
        }
    }

    // 重写画笔属性：根据笔刷类型调整线帽、着色器等
    @Override
    protected void updatePaint() {
        super.updatePaint();
        paint.setColor(view.getPenColor());
        ToolType t = view.getToolType();

        // Highlighter strokes get square caps; every other type gets round caps.
        if (t == ToolType.HIGHLIGHTER_PEN) {
            paint.setStrokeCap(Paint.Cap.SQUARE);
        } else {
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        // Pencil combines BrushUtil's shader with a LightingColorFilter built from the pen color;
        // other types clear both so nothing carries over from a pencil stroke.
        if (t == ToolType.PENCIL) {
            paint.setShader(BrushUtil.getPencilShader());
            paint.setColorFilter(new LightingColorFilter(1, view.getPenColor()));
        } else {
            paint.setShader(null);
            paint.setColorFilter(null);
        }
    }

    private void drawStrokeByType(Canvas canvas, int flags) {
        ToolType toolType = view.getToolType();

        // These three types use the constant-width quadratic path; all others use the outline
        // whose width follows pressure.
        if (toolType == ToolType.ART_BRUSH || toolType == ToolType.HIGHLIGHTER_PEN
                || toolType == ToolType.CORRECTION_PEN) {
            drawQuadStroke(canvas);
        } else
            drawSmoothStroke(canvas, flags);
    }

    /**
     * Fields kept across calls so drawSmoothStroke resumes where it stopped: strokeStart is the
     * last emitted midpoint, prev the last control point, and tangent and leftOffset the
     * half-width vectors at the start.
     */
    float strokeStartX;


    float prevX;
    float midX;
    float curX;
    float strokeStartY;
 
    float prevY;
    float midY;
    float curY;
    float startPressure;

    float prevPressure;
    float midPressure;
    float curPressure;
 
    float tangentX;
    float tangentY;
    float dirX;
    float dirY;
    float segLength;
    float leftOffsetX;
    float leftOffsetY;
    float rightOffsetX;
    float rightOffsetY;
    Path strokePath = new Path();
    /**
     * Progress through the point arrays; 0 tells drawSmoothStroke to initialise from index 0.
     */
    int drawnSegments = 0;

    /**
     * 按压力控制宽度的贝塞尔平滑笔画
     */
    private void drawSmoothStroke(Canvas canvas, int flags) {
        // At least two points are needed to get a direction.
        if (pointCount >= 2) {
            float strokeWidth = getStrokeWidth();
            int i = 0; // 笔画点索引
            
            
            if (drawnSegments > 0) {
                i = drawnSegments - 1;
            }

            // 以经过平滑处理后的点构建笔画路径
            if (drawnSegments == 0) {
                // First call for a stroke: point 0 is the start and point 1 is prev, and the
                // start's half-width vector is computed.
                strokeStartX = xs[i];
                strokeStartY = ys[i];
                startPressure = pressures[i];

                prevX = xs[i + 1];
                prevY = ys[i + 1];
                prevPressure = pressures[i + 1];

                tangentX = prevX - strokeStartX;
                tangentY = prevY - strokeStartY;
                // The 0.0001 term prevents division by zero when two samples coincide; dividing by
                // 2 × length and multiplying by width × pressure gives half of width × pressure,
                // for example width 10 and pressure 0.8 give 4.
                segLength = (float) Math.sqrt(tangentX * tangentX + tangentY * tangentY + 0.0001F);
                segLength *= 2;
                tangentX = tangentX / segLength * strokeWidth * startPressure;
                tangentY = tangentY / segLength * strokeWidth * startPressure;

                // Rotating the tangent by 90 degrees gives the offset to one side of the stroke.
                leftOffsetX = tangentY;
                leftOffsetY = -tangentX;
                drawnSegments = 1;
            }

            // Each new point adds one closed piece ending at the midpoint of prev and cur, with
            // real samples as control points, which smooths the line.
            for (i = drawnSegments + 1; i < pointCount; i++) {
                curX = xs[i];
                curY = ys[i];
                curPressure = pressures[i];
                midX = (prevX + curX) / 2;
                midY = (prevY + curY) / 2;
                midPressure = (prevPressure + curPressure) / 2;
                dirX = prevX - midX;
                dirY = prevY - midY;

                segLength = (float) Math.sqrt(dirX * dirX + dirY * dirY + 0.0001F);
                segLength *= 2;
                dirX = dirX / segLength * strokeWidth * midPressure;
                dirY = dirY / segLength * strokeWidth * midPressure;

                rightOffsetX = -dirY;
                rightOffsetY = dirX;

                // The outline runs along one side to the midpoint, bulges round the end by dir,
                // returns along the other side, and bulges round the start by tangent.
                strokePath.rewind();
                strokePath.moveTo(strokeStartX + leftOffsetX, strokeStartY + leftOffsetY);

                strokePath.cubicTo(prevX + leftOffsetX, prevY + leftOffsetY, prevX + rightOffsetX, prevY
                        + rightOffsetY, midX + rightOffsetX, midY + rightOffsetY);
                strokePath.cubicTo(midX + rightOffsetX - dirX, midY + rightOffsetY - dirY, midX - rightOffsetX - dirX,
                        midY - rightOffsetY - dirY, midX - rightOffsetX, midY - rightOffsetY);
                strokePath.cubicTo(prevX - rightOffsetX, prevY - rightOffsetY, prevX - leftOffsetX, prevY - leftOffsetY,
                        strokeStartX - leftOffsetX, strokeStartY - leftOffsetY);
                strokePath.cubicTo(strokeStartX - leftOffsetX - tangentX, strokeStartY - leftOffsetY - tangentY,
                        strokeStartX + leftOffsetX - tangentX, strokeStartY + leftOffsetY - tangentY, strokeStartX
                                + leftOffsetX, strokeStartY + leftOffsetY);
                canvas.drawPath(strokePath, paint);

                // The midpoint becomes the next start and the reversed direction becomes its
                // tangent, so neighbouring pieces share their edge.
                strokeStartX = midX;
                strokeStartY = midY;
                startPressure = midPressure;

                tangentX = -dirX;
                tangentY = -dirY;
                leftOffsetX = rightOffsetX;
                leftOffsetY = rightOffsetY;
                prevX = curX;
                prevY = curY;
                prevPressure = curPressure;
                drawnSegments++;
            }

            // Only ACTION_UP closes the outline from the last midpoint to the final sample itself;
            // cancel and pointer-up skip this.
            if (flags == MotionEvent.ACTION_UP) {
                // 抬起时补画最后一段
                i = pointCount - 1;

                midX = xs[i];
                midY = ys[i];
                midPressure = pressures[i];

                dirX = prevX - midX;
                dirY = prevY - midY;

                segLength = (float) Math.sqrt(dirX * dirX + dirY * dirY + 0.0001F);
                segLength *= 2;
                dirX = dirX / segLength * strokeWidth * midPressure;
                dirY = dirY / segLength * strokeWidth * midPressure;

                rightOffsetX = -dirY;
                rightOffsetY = dirX;

                strokePath.rewind();
                strokePath.moveTo(strokeStartX + leftOffsetX, strokeStartY + leftOffsetY);

                strokePath.cubicTo(prevX + leftOffsetX, prevY + leftOffsetY, prevX + rightOffsetX, prevY
                        + rightOffsetY, midX + rightOffsetX, midY + rightOffsetY);

                strokePath.cubicTo(midX + rightOffsetX - dirX, midY + rightOffsetY - dirY, midX - rightOffsetX - dirX,
                        midY - rightOffsetY - dirY, midX - rightOffsetX, midY - rightOffsetY);

                strokePath.cubicTo(prevX - rightOffsetX, prevY - rightOffsetY, prevX - leftOffsetX, prevY - leftOffsetY,
                        strokeStartX - leftOffsetX, strokeStartY - leftOffsetY);

                strokePath.cubicTo(strokeStartX - leftOffsetX - tangentX, strokeStartY - leftOffsetY - tangentY,
                        strokeStartX + leftOffsetX - tangentX, strokeStartY + leftOffsetY - tangentY, strokeStartX
                                + leftOffsetX, strokeStartY + leftOffsetY);

                canvas.drawPath(strokePath, paint);
            }
            view.invalidate();
        }
    }

    /**
     * 使用二次贝塞尔连接中点绘制笔画
     */
    private void drawQuadStroke(Canvas canvas) {
        // At least three points are needed for a quadratic joint.
        if (pointCount >= 3) {
            strokePath.rewind();
            // Clears the pencil shader and filter and uses stroke style, so the width is fixed at
            // getStrokeWidth and pressure is ignored.
            paint.setShader(null);
            paint.setColorFilter(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getStrokeWidth());

            int i = 0; // 笔画点索引

            // This method never advances drawnSegments, so while it stays 0 the whole buffered
            // stroke is rebuilt on each call.
            if (drawnSegments > 0) {
                i = drawnSegments - 1;
            }
            // 以中点间的二次曲线构建笔画路径
            float prevX = xs[i];
            float prevY = ys[i];
            strokePath.moveTo(prevX, prevY);
            prevX = xs[i + 1];
            prevY = ys[i + 1];

            float midX, midY;

            // Each interior point acts as a control point and each curve ends at a midpoint, which
            // rounds the corners.
            for (i++; i < pointCount - 1; i++) {
                float curX = xs[i];
                float curY = ys[i];
                midX = (prevX + curX) / 2;
                midY = (prevY + curY) / 2;
                strokePath.quadTo(prevX, prevY, midX, midY);
                prevX = curX;
                prevY = curY;
            }

            // The last quad ends exactly on the final sample.
            midX = xs[pointCount - 1];
            midY = ys[pointCount - 1];
            strokePath.quadTo(prevX, prevY, midX, midY);
            canvas.drawPath(strokePath, paint);
            view.invalidate();
        }
    }

}
