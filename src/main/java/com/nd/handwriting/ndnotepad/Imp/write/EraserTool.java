/*
 * Erases along a drag: each move sends the rectangle between the previous and current point,
 * padded by 15 px, to StrokeList.eraseArea, and lifting the tracked pointer calls finishStroke.
 * One pointer id is kept between events. A move that arrives with nothing tracked passes the same
 * lock and input checks as a down event and then starts tracking at that point.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * 橡皮擦工具
 */
public class EraserTool extends BaseWriteTool {
    private float startX, startY, curX, curY;

    /**
     * -1 means no pointer is currently erasing.
     */
    private int activePointerId = -1;

    private final RectF dirtyRect = new RectF();

    protected EraserTool(StrokeList doodle) {
        super(doodle);
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        boolean repaint = true;

        int action = event.getActionMasked();
        // 移动时若尚未跟踪指针，则从当前位置开始跟踪
        if (action == MotionEvent.ACTION_MOVE && activePointerId == -1) {
            // Returns true without tracking when the page is locked, the view consumes the event,
            // or the input type is rejected.
            if (getPage().locked || view.consumesEvent(event) || !acceptsEvent(event))
                return repaint;

            activePointerId = event.getPointerId(0);

            startX = curX = event.getX();
            startY = curY = event.getY();
        }

        if (action == MotionEvent.ACTION_MOVE) {
            if (activePointerId != -1) {
                int index = event.findPointerIndex(activePointerId);

                if (index != -1) {
                    curX = event.getX(index);
                    curY = event.getY(index);

                    dirtyRect.set(startX, startY, curX, curY);
                    // sort orders the corners whatever the drag direction, and the -15 inset
                    // widens the box so even a perfectly horizontal move erases a band 30 px tall.
                    dirtyRect.sort();

                    dirtyRect.inset(-15, -15);
                    view.eraseArea(dirtyRect);

                    // Advancing the start point makes each erase cover only the newest segment.
                    startX = curX;
                    startY = curY;
                }
            }
        } else if (action == MotionEvent.ACTION_DOWN) {
            if (getPage().locked) {
                // A down on a locked page only notifies the view; no pointer is tracked.
                view.notifyPageLocked();
            } else if (!view.consumesEvent(event) && acceptsEvent(event)) {
                activePointerId = event.getPointerId(0);

                startX = curX = event.getX();
                startY = curY = event.getY();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // finishStroke runs only when the lifted pointer is the tracked one; tracking is reset
            // in either case.
            if (activePointerId == event.getPointerId(0)) {
                view.finishStroke();
            }

            activePointerId = -1;
            repaint = false;
        } else
            repaint = false;

        return repaint;
    }

    @Override
    protected void drawContent(Canvas canvas, Bitmap offscreen) {
        // Erasure has already been applied to the offscreen bitmap, so drawing only copies it.
        canvas.drawBitmap(offscreen, 0, 0, null);
    }

}
