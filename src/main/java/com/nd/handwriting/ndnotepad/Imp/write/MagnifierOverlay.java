/*
 * Shows a pixel magnifier beside a selection while it is being dragged. onTouch handles the events
 * the selection accepts. It maps the touch back through the page's rotation, offset and scale into
 * page-bitmap coordinates. updatePopupPosition, cropAround and updateInfo then store the popup
 * location, a small crop and a text giving size and color. onTransform turns mMoving on when the
 * selection moves, draw paints the magnifier only while that flag is set, and ACTION_UP clears it.
 * The action toolbar is hidden during down and move and shown again on release.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nd.handwriting.ndnotepad.Imp.util.LayoutUtils;

public class MagnifierOverlay implements Selection.SelectionListener {
    private Bitmap mPreviewBitmap;
    private Bitmap mPageBitmap;
    private ImageElement mPageState;
    private Selection mSelection;


    private ImageView mPageView;
    private LinearLayout mActionToolbar;


    /**
     * Top-left screen position of the 240x160 popup, set by updatePopupPosition.
     */
    private float mPopupX;
    private float mPopupY;


    private String mInfoText;
    private Paint mStrokePaint;

    private boolean mMoving;

    /**
     * These record which edges cropAround clipped, so drawMagnifier can shift the shortened
     * preview back under the crosshair.
     */
    private boolean mClampedLeft;
    private boolean mClampedTop;
    private boolean mClampedRight;
    private boolean mClampedBottom;


    private boolean mActive;

    private Context mContext;

    /**
     * Divisors from page-view units to bitmap pixels, used in updateMagnifier.
     */
    private float mScaleX;
    private float mScaleY;

    public boolean onTouch(MotionEvent event) {
        // Events the selection rejects return false and leave the magnifier state untouched;
        // accepted ones are consumed.
        if (mSelection.acceptsEvent(event)) {
            // Forward the event to the magnifier
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    updateMagnifier(event, 0);
                    hide();
                    break;
                case MotionEvent.ACTION_UP:
                    show();
                    onRelease();
                    mMoving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Until onTransform reports MOVE, flag 1 bases the popup and text on the
                    // selection's start rect; after that, flag 0 uses the live rect.
                    if (mMoving)
                        updateMagnifier(event, 0);
                    else
                        updateMagnifier(event, 1);
                    hide();
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    protected void rotateCanvas(Canvas canvas) {
        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setColor(0x55000000);
        canvas.save();
        canvas.rotate(mPageState.getRotation(),
                mPageState.getPivot().x,
                mPageState.getPivot().y);
        canvas.restore();
    }

    protected void updateMagnifier(MotionEvent event, int flag) {
        Point mousePos = new Point((int) event.getX(), (int) event.getY());

        PointF pivot = mPageState.getPivot();

        // Rotating by the negated page rotation about the pivot undoes the page's rotation, before
        // the page's top-left is subtracted and the result is divided by the scale.
        PointF mPos = LayoutUtils.rotatePoint(mousePos, pivot, -mPageState.getRotation());
        float x = (mPos.x - mPageState.boundsRect.left) / mScaleX;
        float y = (mPos.y - mPageState.boundsRect.top) / mScaleY;
        // The crop position may reach the bitmap edge; the sampled pixel stays inside it
        float pixelX = x;
        float pixelY = y;

        if (x < 0) {
            x = 0;
            pixelX = 0;
        }
        if (y < 0) {
            y = 0;
            pixelY = 0;
        }
        // getPixel needs an index below the width, while the crop may be centered on the edge
        // itself. With a 1000-pixel-wide bitmap, x 1005 becomes crop x 1000 and sampled x 999.
        if (x >= mPageBitmap.getWidth()) {
            x = mPageBitmap.getWidth();
            pixelX = x - 1;
        }
        if (y >= mPageBitmap.getHeight()) {
            y = mPageBitmap.getHeight();
            pixelY = y - 1;
        }
        updatePopupPosition(flag);
        // Creates mPreviewBitmap, which drawMagnifier reads.
        cropAround(x, y);
        updateInfo(pixelX, pixelY, flag);
    }

    protected void onRelease() {

    }


    /**
     * Cuts a 48x32 window centered on (x, y); left and top hold the center until createBitmap
     * subtracts 24 and 16. Near the left edge the window is shortened rather than moved: x 10
     * gives width 48 + 10 - 24 = 34, starting at 0. In a 1000-wide bitmap, x 990 gives width 24 +
     * 1000 - 990 = 34, starting at 966, so the crop ends at the edge.
     */
    protected void cropAround(float x, float y) {
        float left = x;
        float top = y;
        float width = 48;
        float height = 32;
        mClampedLeft = false;
        mClampedTop = false;
        mClampedRight = false;
        mClampedBottom = false;

        if (left < 24) {
            width += left - 24;
            mClampedLeft = true;
            left = 24;
        }
        if (top < 16) {
            height += top - 16;
            mClampedTop = true;
            top = 16;
        }
        if (left + 24 > mPageBitmap.getWidth()) {
            width = 24 + mPageBitmap.getWidth() - left;
            mClampedRight = true;
        }
        if (top + 16 > mPageBitmap.getHeight()) {
            height = 16 + mPageBitmap.getHeight() - top;
            mClampedBottom = true;
        }


        mPreviewBitmap = Bitmap.createBitmap(
                mPageBitmap, (int) (left - 24), (int) (top - 16),
                (int) width, (int) height);

    }

    // flag 0 uses the current selection rect, flag 1 the start rect
    protected void updateInfo(float x, float y, int flag) {
        if (flag == 0)
            mInfoText = mSelection.getRect().width() + " X " + mSelection.getRect().height() + "\n";
        if (flag == 1)
            mInfoText = mSelection.getStartRect().width() + " X " + mSelection.getStartRect().height() + "\n";


        // Samples the pixel clamped by updateMagnifier. The hex form is the whole ARGB int, so
        // opaque red prints ffff0000.
        int pixel = mPageBitmap.getPixel((int) x, (int) y);
        int red = Color.red(pixel);
        int blue = Color.blue(pixel);
        int green = Color.green(pixel);
        mInfoText += "RGB:(" + red + "," + green + "," + blue + ")\n";
        mInfoText += "##:(" + Integer.toHexString(pixel) + ")";
    }

    // flag 0 uses the current selection rect, flag 1 the start rect
    protected void updatePopupPosition(int flag) {
        // Places the popup 20 pixels right of and below the rect's corner. It pins to the screen
        // edge when the popup, plus its 96-pixel text strip, would overflow. Example: screen width
        // 1080 and right 900 gives 900 + 260 > 1080, so x is 840; right 700 gives 720.
        if (flag == 0) {
            if (mSelection.getRect().right + 240 + 20 > LayoutUtils.getScreenWidth(mContext))
                mPopupX = LayoutUtils.getScreenWidth(mContext) - 240;
            else
                mPopupX = mSelection.getRect().right + 20;

            if (mSelection.getRect().bottom + 160 + 96 + 20 > LayoutUtils.getScreenHeight(mContext))
                mPopupY = LayoutUtils.getScreenHeight(mContext) - 160 - 96;
            else
                mPopupY = mSelection.getRect().bottom + 20;
        }

        if (flag == 1) {
            if (mSelection.getStartRect().right + 240 + 20 > LayoutUtils.getScreenWidth(mContext))
                mPopupX = LayoutUtils.getScreenWidth(mContext) - 240;
            else
                mPopupX = mSelection.getStartRect().right + 20;

            if (mSelection.getStartRect().bottom + 160 + 96 + 20 > LayoutUtils.getScreenHeight(mContext))
                mPopupY = LayoutUtils.getScreenHeight(mContext) - 160 - 96;
            else
                mPopupY = mSelection.getStartRect().bottom + 20;
        }
    }

    private void drawMagnifier(Canvas canvas) {
        Rect popupRect = new Rect((int) mPopupX, (int) mPopupY,
                (int) mPopupX + 240, (int) mPopupY + 160);

        mStrokePaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setColor(0xffffffff);
        canvas.drawRect(popupRect, mStrokePaint);

        Matrix matrix = new Matrix();
        // Centers the 10x-scaled crop in the popup. A full 48x32 crop becomes 480x320, so the
        // clipped 240x160 view shows the middle 24x16 source pixels.
        float popupCenterX = mPopupX + 120 - mPreviewBitmap.getWidth() * 10 / 2;
        float popupCenterY = mPopupY + 80 - mPreviewBitmap.getHeight() * 10 / 2;

        matrix.postScale(10, 10);
        matrix.postTranslate(popupCenterX, popupCenterY);

        // A shortened crop would put the wrong pixel at the center, so the image is shifted by
        // half the missing width times 10. Left example: width 34 with the touch at crop x 10;
        // centering shows x 17, and a 70-pixel shift right brings x 10 under the crosshair. The
        // right and bottom cases shift the other way.
        if (mClampedLeft)
            matrix.postTranslate((48 - mPreviewBitmap.getWidth()) * 5, 0);
        if (mClampedTop)
            matrix.postTranslate(0, (32 - mPreviewBitmap.getHeight()) * 5);
        if (mClampedRight)
            matrix.postTranslate((mPreviewBitmap.getWidth() - 48) * 5, 0);
        if (mClampedBottom)
            matrix.postTranslate(0, (mPreviewBitmap.getHeight() - 32) * 5);

        // Rotates the preview about the popup center to match the page rotation.
        matrix.postRotate(mPageState.getRotation(), mPopupX + 120, mPopupY + 80);
        canvas.save();
        canvas.clipRect(popupRect);
        canvas.drawBitmap(mPreviewBitmap, matrix, null);
        canvas.restore();


        mStrokePaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setColor(0xff1E90FF);
        mStrokePaint.setStrokeWidth(3.0f);
        // The blue crosshair through the popup center marks the sampled pixel.
        canvas.drawLine(mPopupX + 120, mPopupY, mPopupX + 120, mPopupY + 160, mStrokePaint);
        canvas.drawLine(mPopupX, mPopupY + 80, mPopupX + 240, mPopupY + 80, mStrokePaint);

        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(0xff000000);
        mStrokePaint.setStrokeWidth(1.0f);
        canvas.drawRect(popupRect, mStrokePaint);

        mStrokePaint.setColor(0xffffffff);
        mStrokePaint.setStrokeWidth(2.0f);
        Rect paintRect2 = new Rect(popupRect.left + 2, popupRect.top + 2,
                popupRect.right - 2, popupRect.bottom - 2);
        canvas.drawRect(paintRect2, mStrokePaint);

        mStrokePaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setColor(0xff444444);
        // The dark strip below the popup holds the info text, wrapped at the popup's 240-pixel
        // width.
        Rect writRect = new Rect(popupRect.left, popupRect.bottom,
                popupRect.right, popupRect.bottom + 96);

        canvas.drawRect(writRect, mStrokePaint);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(20.0f);
        textPaint.setColor(0xffffffff);
        StaticLayout staticLayout = new StaticLayout(mInfoText, textPaint,
                240, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.0f, true);
        canvas.save();
        canvas.translate(popupRect.left + 5, popupRect.bottom + 3);
        staticLayout.draw(canvas);
        canvas.restore();

    }

    protected void show() {
        updatePosition();
        mActionToolbar.setVisibility(View.VISIBLE);
    }

    protected void hide() {
        mActionToolbar.setVisibility(View.INVISIBLE);
    }

    protected void updatePosition() {
        // Centers the toolbar horizontally and puts its top three toolbar heights above the screen
        // bottom.
        mActionToolbar.setX(LayoutUtils.getScreenWidth(mContext) / 2 - LayoutUtils.getViewWidth(mActionToolbar) / 2);
        mActionToolbar.setY(LayoutUtils.getScreenHeight(mContext) - LayoutUtils.getViewHeight(mActionToolbar) * 3);

    }

    /**
     * Accelerated surfaces draw the selection directly; otherwise the page view is invalidated so
     * it redraws itself.
     */
    public void draw(Canvas canvas, boolean surfaceAccelerated) {
        if (surfaceAccelerated) {
            rotateCanvas(canvas);
            mSelection.draw(canvas, true, true, false, false);
            Log.d("jdoe", "mActiveBorder = " + mSelection.getRect());
        } else {
            mPageView.invalidate();
        }


        if (mMoving) {
            drawMagnifier(canvas);
        }
    }

    @Override
    public void onTransform(Selection s, Selection.SelectionAction action) {
        // Only MOVE turns magnifier drawing on; onTouch turns it off on ACTION_UP.
        if (action == Selection.SelectionAction.MOVE)
            mMoving = true;
    }


    public boolean isActive() {
        return mActive;
    }


}
