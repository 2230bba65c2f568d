/*
 * Pan and pinch-zoom tool for the page: it tracks up to two pointers by id with their start and
 * current positions, draws a live preview in drawContent, and writes the result into the page
 * transform when the gesture ends. A one-finger drag is applied on ACTION_UP as a translation of
 * the page. A two-finger pinch is applied on the first ACTION_POINTER_UP of either tracked finger:
 * the page is scaled about the start midpoint and moved to the current midpoint. pointerId1 and
 * pointerId2 hold -1 when no gesture or no second finger is active, and both onTouchEvent and
 * drawContent choose their path from them. A down event within 250 ms of the last recorded one
 * goes to view.onDoubleTap.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

public class TransformTool extends BaseWriteTool {
    // ////////////////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////////////////

    protected TransformTool(StrokeList strokes) {
        super(strokes);
    }

    // ////////////////////////////////////////////////////////////////////////////
    // State
    // ////////////////////////////////////////////////////////////////////////////

    private int pointerId1 = -1;

    /**
     * Start values are set on down; current values are updated on each move, and the difference
     * between them is the drag offset.
     */
    private float startX1;

    private float startY1;

    private float curX1;

    private float curY1;

    /**
     * Stays -1 during a one-finger drag; once set, the pinch paths in ACTION_POINTER_UP and
     * drawContent are used.
     */
    private int pointerId2 = -1;

    private float startX2;

    private float startY2;

    private float curX2;

    private float curY2;

    /**
     * Only updated when a gesture starts, so a double-tap down does not move it and a third quick
     * tap is still measured against the first.
     */
    private long lastTapTime;

    // ////////////////////////////////////////////////////////////////////////////
    // Implementation
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCancel() {
    }

    private long eventTime;

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
            startX1 = curX1 = event.getX();
            startY1 = curY1 = event.getY();

            eventTime = System.currentTimeMillis();
            // On the double-tap path no pointer id is recorded, so the moves and the up event of
            // this touch do not pan the page.
            if (Math.abs(eventTime - lastTapTime) < 250) {
                // Double tap detected.
                view.onDoubleTap(curX1, curY1);
            }
            else {
                lastTapTime = eventTime;
                pointerId1 = event.getPointerId(0);
                // Clears a second pointer left over from an earlier gesture.
                pointerId2 = -1;
            }

            break;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
            // Only one extra finger is tracked; a third finger, or one that arrives while no
            // gesture is active, is ignored.
            if (pointerId1 == -1 || pointerId2 != -1) {
                return true;
            }
            int index2 = event.getActionIndex();
            startX2 = curX2 = event.getX(index2);
            startY2 = curY2 = event.getY(index2);
            pointerId2 = event.getPointerId(index2);
            return false;
        }
        case MotionEvent.ACTION_MOVE: {
            if (pointerId1 == -1) {
                break;
            }
            if (pointerId2 == -1) {
                int index1 = event.findPointerIndex(pointerId1);
                // The tracked pointer may be missing from this event; the move is then skipped
                // instead of reading from a wrong index.
                if (index1 == -1) {
                    return true;
                }
                curX1 = event.getX(index1);
                curY1 = event.getY(index1);
            }
            else {
                int index1 = event.findPointerIndex(pointerId1);
                int index2 = event.findPointerIndex(pointerId2);
                if (index1 == -1 || index2 == -1) {
                    return true;
                }
                curX1 = event.getX(index1);
                curY1 = event.getY(index1);
                curX2 = event.getX(index2);
                curY2 = event.getY(index2);
            }
            // The redraw lets drawContent show the preview at the new positions.
            view.invalidate();
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            if (pointerId1 == -1) {
                return true;
            }
            int pointerId = event.getPointerId(event.getActionIndex());
            // Lifting either tracked finger commits the pinch; lifting an untracked finger changes
            // nothing.
            if (pointerId1 == pointerId || pointerId2 == pointerId) {

                NotePage page = getPage();
                // page.transform: x 水平、y 垂直、scale 比例
                float pageTransX = page.transform.x;// 水平
                float pageTransY = page.transform.y;// 垂直
                float oldScale = page.transform.scale;// 比例

                // First compute the new scale:
                float pageScale = computeScale() * oldScale;

                // then clamp it to the size of the view:
                int width = view.bitmap.getWidth();
                int height = view.bitmap.getHeight();
                float max = Math.max(width, height);
                float min = Math.min(width, height);

                // The clamp depends on the bitmap size: for 800x1280, max is 1280 and min is 800,
                // so the scale stays within [320, 6400].
                pageScale = Math.max(Math.min(pageScale, 5 * max), min * 0.4f);

                float scaleDiff = pageScale / oldScale;
                pageTransX *= scaleDiff;
                pageTransY *= scaleDiff;
                // Zooms about the start midpoint. Old translation (0,0), scaleDiff 2, start
                // midpoint (100,100) and current midpoint (120,100) give (-80,-100), so screen
                // point (100,100) maps to (120,100).
                pageTransX -= scaleDiff * ((startX1 + startX2) / 2);
                pageTransY -= scaleDiff * ((startY1 + startY2) / 2);

                // and finally the "move" transformation:
                pageTransX += (curX1 + curX2) / 2;
                pageTransY += (curY1 + curY2) / 2;

                // Redrawing the buffer with the new transform replaces the stretched preview with
                // a real rendering.
                page.setTransformForCanvas(pageTransX, pageTransY, pageScale, view.bufferCanvas);
                page.draw(view.bufferCanvas);

                // Ending the gesture here means the last finger's ACTION_UP finds pointerId1 at -1
                // and does nothing more.
                pointerId1 = pointerId2 = -1;

                view.invalidate();
                return false;
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            if (pointerId1 == -1) {
                break;
            }
            if (pointerId2 == -1) {

                curX1 = event.getX();
                curY1 = event.getY();
                // The total drag from the down point to the up point becomes a single translation
                // of the page.
                float moveX = curX1 - startX1;
                float moveY = curY1 - startY1;

                NotePage page = getPage();
                page.setTransformForCanvas(page.transform.translate(moveX, moveY), view.bufferCanvas);
                page.draw(view.bufferCanvas);

                pointerId1 = pointerId2 = -1;

                view.invalidate();
            }
            else {
                // The pinch is dropped without changing the page transform.
                pointerId1 = pointerId2 = -1;

                view.invalidate();
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL: {
            // A cancelled gesture leaves the page transform as it was.
            pointerId1 = pointerId2 = -1;
            break;
        }
        default: {
            return false;
        }
        }

        return true;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Touch responses
    // /////////////////////////////////////////////////////////////////////////

    private float computeScale() {
        float startDX = startX1 - startX2;
        float startDY = startY1 - startY2;
        float distStart = (float) Math.sqrt(startDX * startDX + startDY * startDY);

        // When the fingers start less than 10 units apart the ratio is unreliable, so the scale
        // stays at 1.
        if (distStart < 10) {
            return 1;
        }

        float curDX = curX1 - curX2;
        float curDY = curY1 - curY2;
        float distCurrent = (float) Math.sqrt(curDX * curDX + curDY * curDY);
        float ratio = distCurrent / distStart;

        // Ratios outside 0.1 to 10 are treated as no zoom; a start distance of 100 and a current
        // one of 150 give 1.5.
        if (ratio < 0.1f || ratio > 10) {
            return 1;
        }

        return ratio;
    }

    private final RectF dstRect2 = new RectF();

    private final Rect srcRect2 = new Rect();

    @Override
    protected void drawContent(Canvas canvas, Bitmap source) {
        if (pointerId2 != -1) {
            // Yes, we currently don't support rotation.
            canvas.drawARGB(255, 0xAA, 0xAA, 0xAA);

            float width = canvas.getWidth();
            float height = canvas.getHeight();

            // Compute scale ratio
            float scale = computeScale();

            // Compute translation
            float translateX = (curX1 + curX2) / 2;
            float translateY = (curY1 + curY2) / 2;

            // Compute pre-translation
            translateX -= (startX1 + startX2) / 2 * scale;
            // Uses the same midpoint formula as the pinch commit in ACTION_POINTER_UP, with the
            // start midpoint scaled and the current midpoint added.
            translateY -= (startY1 + startY2) / 2 * scale;

            // Translate/Scale
            dstRect2.set(translateX, translateY,
                    translateX + width * scale, translateY + height * scale);

            // A canvas-sized area of the source is stretched into dstRect2, which scales it by the
            // pinch ratio.
            srcRect2.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(source, srcRect2, dstRect2, null);
        }
        else if (pointerId1 != -1) {
            canvas.drawARGB(255, 0xAA, 0xAA, 0xAA);
            // During a one-finger drag the bitmap is offset by the distance dragged so far.
            canvas.drawBitmap(source, curX1 - startX1, curY1 - startY1, null);
        }
        else {
            // With no gesture active, the buffer is drawn unchanged.
            canvas.drawBitmap(source, 0, 0, null);
        }
    }
}
