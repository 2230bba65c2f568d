/*
 * Draws a rotatable semicircular protractor with two opposed 0–180 degree scales, plus a close
 * button and a rotate button, and answers touch hit tests for them. The field origin is the
 * top-left corner of the square that bounds the full circle, and each onDraw derives center from
 * it as origin plus radius before drawing. The move and rotate handlers only update origin or
 * rotateDegree and then call postInvalidate, so the new position is seen on the next draw.
 * getCenter, the close and rotate button placement, and isEnableActive all read center, so they
 * need a draw or an isEnableDrawLine call to have set it first.
 */
package com.nd.pad.presenter.ruler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Protractor extends BaseRuler implements IRuler {

    private Bitmap bitmapClose = BitmapFactory.decodeResource(getResources(),
            R.drawable.close);
    private Bitmap bitmapRotate = BitmapFactory.decodeResource(getResources(),
            R.drawable.rotate);
    private float scale = DeviceUtil.getScale(getContext());
    /**
     * Every size here is multiplied by scale, so at scale 1 the protractor is 1000 px across.
     */
    private float radius = 500 * scale;// 半径大小
    private float buttonRadius = 45 * scale;
    /**
     * This is the outer edge of a 20*scale band just outside the arc, which isEnableDrawLine
     * accepts as a drawing touch.
     */
    private float inductionRadius = radius + 20 * scale;
    /**
     * This is the distance from center to the middle of each button image.
     */
    private float buttonDistance = 280 * scale;
    /**
     * center is computed from this field on every draw, so moving the protractor only changes
     * origin.
     */
    private PointF origin = new PointF(0, 0);
    /**
     * This stays null until the first draw or the first isEnableDrawLine call.
     */
    private PointF center = null;
    /**
     * The value is in degrees and is added to every angle drawn. Because the y axis points down, a
     * positive value turns the protractor clockwise on screen.
     */
    private float rotateDegree = 0;// 整个量角器旋转角
    private float AngleTextBigSize = 60 * scale;// 角度大字
    private float AngleTextSmallSize = 30 * scale;// 角度小字
    Paint anglePaint = new Paint();
    private float bigAngleLength = 30 * scale;// 大刻度线长度
    private float smallAngleLength = 20 * scale;// 小刻度线长度
    private float textGap = 30 * scale;// 文字间隔
    /**
     * At scale 1 this is 500 - 30 - 30 = 440 px, where the outer labels sit.
     */
    private float firstTextRadius = radius - bigAngleLength - textGap;// 第一圈刻度半径
    /**
     * At scale 1 this is 500 - 30 - 30 - 60 = 380 px, where the inner labels sit.
     */
    private float secondTextRadius = radius - bigAngleLength
            - AngleTextSmallSize - textGap * 2;// 第二圈刻度半径
    private float cneterHalfCircleRadius = 60 * scale;// 中间半圆大小
    private float cneterSmallCircleRadius = 20 * scale;// 中间半圆小圆大小
    private Canvas curCanvas;
    private Bitmap screenBitmap;
    private Bitmap projectionBitmap;

    public Protractor(Context context) {
        super(context);
        PointF point = getCenterPoint(context);
        // Each axis is shifted independently. The shift only happens when the circle still fits on
        // that side. For example, a 1920x1080 screen gives (960,540) and an origin of (460,40). On
        // an 800x480 screen, 400 - 500 is negative, so origin.x stays 400 and the protractor is
        // not centred.
        origin.x = point.x - radius > 0 ? point.x - radius
                : point.x;
        origin.y = point.y - radius > 0 ? point.y - radius : point.y;
        initPaint();
    }

    public Protractor(Context context, Point point) {
        super(context);
        origin.x = point.x - radius > 0 ? point.x - radius
                : point.x;
        origin.y = point.y - radius > 0 ? point.y - radius : point.y;
        initPaint();
    }

    private void initPaint() {
        anglePaint.setTextSize(AngleTextSmallSize);
        anglePaint.setStyle(Paint.Style.STROKE);// 设置非填充
        anglePaint.setStrokeWidth(2);// 笔宽2像素
        anglePaint.setAntiAlias(true);// 设置画笔的锯齿效果
        anglePaint.setColor(Color.BLACK);
    }

    /**
     * The protractor is drawn first and the projection bitmap on top of it. The bitmap is then
     * dropped, so later redraws without a new projectionDraw call do not repeat it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        curCanvas = canvas;
        refreshView(origin, canvas);
        if (projectionBitmap != null) {
            canvas.drawBitmap(projectionBitmap, 0, 0, null);
            projectionBitmap = null;
        }
    }

    @Override
    public PointF[] drawEndHandler(PointF startPoint, PointF endPoint) {
        return null;
    }

    /**
     * center must be recomputed here, before any drawing, because the buttons and the hit tests
     * all position themselves from it.
     */
    private void refreshView(PointF point, Canvas canvas) {
        center = new PointF(point.x + radius, point.y + radius);
        drawProtractor(canvas);
        drawCloseButton(canvas);
        drawRotateButton(canvas);
    }

    /**
     * 绘制量角器方法
     */
    private void drawProtractor(Canvas canvas) {
        // outsider circle
        RectF arcRect = new RectF(center.x - radius, center.y - radius,
                center.x + radius, center.y + radius);
        // In Android, arc angles run clockwise from the positive x axis. Starting at 175 and
        // sweeping 190 therefore covers the upper half, reaching 5 degrees past each end.
        canvas.drawArc(arcRect, 180 - 5 + rotateDegree, 180 + 10, false,
                anglePaint);
        // The baseline joins the two 5-degree overshoot ends of the outer arc, so it lies below
        // the centre. At scale 1 it lies 500 * sin 5° ≈ 43.6 px below.
        PointF leftPoint = getPoint(center, radius, 180 - 5 + rotateDegree);
        PointF rightPoint = getPoint(center, radius, 0 + 5 + rotateDegree);
        canvas.drawLine(leftPoint.x, leftPoint.y, rightPoint.x, rightPoint.y,
                anglePaint);
        int i = 0;
        // This draws 181 ticks, one per degree. The negative angle -i puts them above the centre
        // because sin is negative there.
        for (i = 0; i <= 180; i++) {
            PointF temp = getPoint(center, radius, -i + rotateDegree);
            PointF tempBig, tempSmall;
            // Every tenth degree gets the 30*scale tick and the rest get the 20*scale tick.
            if (i % 10 == 0) {
                tempBig = temp;
                tempSmall = getPoint(center, radius - bigAngleLength, -i
                        + rotateDegree);
                canvas.drawLine(tempBig.x, tempBig.y, tempSmall.x,
                        tempSmall.y, anglePaint);
            } else {
                tempBig = temp;
                tempSmall = getPoint(center, radius - smallAngleLength, -i
                        + rotateDegree);
                canvas.drawLine(tempBig.x, tempBig.y, tempSmall.x,
                        tempSmall.y, anglePaint);
            }
        }

        // first circle
        RectF arcRect1 = new RectF(center.x - radius + smallAngleLength,
                center.y - radius + smallAngleLength, center.x + radius
                        - smallAngleLength, center.y + radius
                        - smallAngleLength);
        canvas.drawArc(arcRect1, 180 - 5 + rotateDegree, 180 + 10, false,
                anglePaint);

        anglePaint.setTextAlign(Paint.Align.CENTER);
        anglePaint.setStyle(Paint.Style.FILL);
        // The outer scale reads 180 - i. At i = 180 the angle is -180, the left end, so this scale
        // runs from 0 on the left to 180 on the right. The 90 label is skipped because a single
        // large 90 is drawn later.
        for (i = 180; i >= 0; i -= 10) {
            if (i == 90)
                continue;
            canvas.save();
            PointF tempB = getPoint(center, firstTextRadius, -i + rotateDegree);
            anglePaint.setTextSize(AngleTextSmallSize);
            // The canvas is rotated about the label point so the text lies tangent to the arc.
            // restore undoes the rotation before the next label.
            canvas.rotate(-i + 90 + rotateDegree, tempB.x, tempB.y);
            canvas.drawText("" + (180 - i), tempB.x, tempB.y, anglePaint);
            canvas.restore();
        }

        anglePaint.setStyle(Paint.Style.STROKE);
        // second circle
        RectF arcRect2 = new RectF(center.x - radius + smallAngleLength
                + AngleTextSmallSize + textGap, center.y - radius
                + smallAngleLength + AngleTextSmallSize + textGap, center.x
                + radius - smallAngleLength - AngleTextSmallSize - textGap,
                center.y + radius - smallAngleLength - AngleTextSmallSize
                        - textGap);
        // The sine of 5 degrees gives the vertical drop from the centre to the baseline. asin of
        // that drop over the smaller ring radius then gives the angle at which that ring meets the
        // same baseline. At scale 1 the ring radius is 420 and the angle is asin(43.6/420) ≈ 6°.
        float tempDistance = (float) (radius * Math.sin(5 * Math.PI / 180.0));
        float tempAngle = (float) Math.asin(tempDistance
                / (radius - smallAngleLength - AngleTextSmallSize - textGap));
        tempAngle = (float) (tempAngle * 180 / Math.PI);
        // The two 90-degree sweeps end at 270 - tempAngle and start at 270 + tempAngle. This
        // leaves a gap of about 12 degrees, centred on the top, where the large 90 is drawn.
        canvas.drawArc(arcRect2, 180 - tempAngle + rotateDegree, 90, false,
                anglePaint);
        canvas.drawArc(arcRect2, 270 + tempAngle + rotateDegree, 90, false,
                anglePaint);
        // These are short tick marks of ±5 px across the second ring, one every ten degrees except
        // 90.
        for (i = 180; i >= 0; i -= 10) {
            if (i == 90)
                continue;
            PointF tempOut = getPoint(
                    center,
                    radius - smallAngleLength - AngleTextSmallSize - textGap
                            + 5, -i + rotateDegree);
            PointF tempIn = getPoint(
                    center,
                    radius - smallAngleLength - AngleTextSmallSize - textGap
                            - 5, -i + rotateDegree);
            canvas.drawLine(tempOut.x, tempOut.y, tempIn.x, tempIn.y,
                    anglePaint);
        }
        canvas.save();
        anglePaint.setStyle(Paint.Style.FILL);
        anglePaint.setTextSize(AngleTextBigSize);
        Paint testPaint = new Paint();
        // With alpha 0 this paint leaves no visible trace. The path is only needed as the guide
        // for drawTextOnPath.
        testPaint.setAlpha(0);
        Path path90cwj = new Path();
        RectF circle90text = new RectF(center.x - radius + smallAngleLength
                + AngleTextSmallSize + textGap, center.y - radius
                + smallAngleLength + AngleTextSmallSize + textGap, center.x
                + radius - smallAngleLength - AngleTextSmallSize - textGap,
                center.y + radius - smallAngleLength - AngleTextSmallSize
                        - textGap);
        path90cwj.addArc(circle90text, 180 + rotateDegree, 180);
        canvas.drawPath(path90cwj, testPaint);
        // The centre alignment places the text at the middle of the upper semicircle path, which
        // is the top. The positive offset of a third of the text size moves it inward, toward the
        // centre.
        canvas.drawTextOnPath("90", path90cwj, 0, AngleTextBigSize / 3,
                anglePaint);
        canvas.restore();

        // third circle
        anglePaint.setTextAlign(Paint.Align.CENTER);
        anglePaint.setStyle(Paint.Style.FILL);
        // The inner scale reads i itself, so it runs from 180 on the left to 0 on the right,
        // opposite to the outer scale.
        for (i = 180; i >= 0; i -= 10) {
            if (i == 90)
                continue;
            PointF temp = getPoint(center, secondTextRadius, -i + rotateDegree);
            canvas.save();
            anglePaint.setTextSize(AngleTextSmallSize);
            canvas.rotate(-i + 90 + rotateDegree, temp.x, temp.y);
            canvas.drawText("" + i, temp.x, temp.y, anglePaint);
            canvas.restore();
        }

        anglePaint.setStyle(Paint.Style.STROKE);
        // fourth circle
        RectF arcRect4 = new RectF(center.x - radius + smallAngleLength + 2
                * AngleTextSmallSize + 2 * textGap, center.y - radius
                + smallAngleLength + 2 * AngleTextSmallSize + 2 * textGap,
                center.x + radius - smallAngleLength - 2 * AngleTextSmallSize
                        - 2 * textGap, center.y + radius - smallAngleLength - 2
                        * AngleTextSmallSize - 2 * textGap);
        // This uses the same baseline-meeting calculation for the fourth ring. At scale 1 that
        // ring has radius 360, giving about 7 degrees. The arc sweeps 180 + 2*tempAngle so both of
        // its ends land on the baseline.
        tempAngle = (float) Math.asin(tempDistance
                / (radius - smallAngleLength - 2 * AngleTextSmallSize - 2
                        * textGap));
        tempAngle = (float) (tempAngle * 180 / Math.PI);
        canvas.drawArc(arcRect4, 180 - tempAngle + rotateDegree, 2 * tempAngle
                + 180, false, anglePaint);
        for (i = 180; i >= 0; i -= 10) {
            if (i == 90)
                continue;
            // These spokes run from just outside the fourth ring in to the central half circle,
            // one every ten degrees, except 90.
            PointF tempOut = getPoint(center, radius - smallAngleLength - 2
                    * AngleTextSmallSize - 2 * textGap + 5, -i + rotateDegree);
            PointF tempIn = getPoint(center, cneterHalfCircleRadius, -i
                    + rotateDegree);
            canvas.drawLine(tempOut.x, tempOut.y, tempIn.x, tempIn.y,
                    anglePaint);
        }

        // The 90-degree spoke is longer than the others: it reaches past the half circle to the
        // small central circle.
        PointF tempVertOut = getPoint(center, radius - smallAngleLength
                - 2 * AngleTextSmallSize - 2 * textGap + 5, -90 + rotateDegree);
        PointF tempVertIn = getPoint(center, cneterSmallCircleRadius, -90
                + rotateDegree);
        canvas.drawLine(tempVertOut.x, tempVertOut.y, tempVertIn.x,
                tempVertIn.y, anglePaint);

        RectF arcRectHalfCircle = new RectF(center.x - cneterHalfCircleRadius,
                center.y - cneterHalfCircleRadius, center.x
                        + cneterHalfCircleRadius, center.y
                        + cneterHalfCircleRadius);
        // useCenter is true, so the half circle is drawn as a closed wedge, including its straight
        // edge through the centre.
        canvas.drawArc(arcRectHalfCircle, 180 + rotateDegree, 180, true,
                anglePaint);
        canvas.drawCircle(center.x, center.y, cneterSmallCircleRadius,
                anglePaint);
    }

    /**
     * The rectangle given to the base class is the same square the image is drawn in, centred on
     * the button point with half-side buttonRadius.
     */
    private void drawCloseButton(Canvas canvas) {
        PointF closePoint = getButtonPoint(center.x, center.y, rotateDegree);
        canvas.drawBitmap(bitmapClose, closePoint.x - buttonRadius,
                closePoint.y - buttonRadius, null);
        super.setCloseButton(new Rect((int) (closePoint.x - buttonRadius),
                (int) (closePoint.y - buttonRadius), (int) (closePoint.x
                        + buttonRadius), (int) (closePoint.y + buttonRadius)));
    }

    private void drawRotateButton(Canvas canvas) {
        // The extra 100 degrees places this button symmetrically to the close button. At rotation
        // 0 the close button sits at about (cx - 214, cy - 180) and the rotate button at about (cx
        // + 214, cy - 180).
        PointF rotatePoint = getButtonPoint(center.x, center.y, rotateDegree
                + 100);
        canvas.drawBitmap(bitmapRotate, rotatePoint.x - buttonRadius,
                rotatePoint.y - buttonRadius, null);
        super.setRotateButton(new Rect((int) (rotatePoint.x - buttonRadius),
                (int) (rotatePoint.y - buttonRadius),
                (int) (rotatePoint.x + buttonRadius),
                (int) (rotatePoint.y + buttonRadius)));
    }

    /**
     * This converts polar coordinates to screen coordinates, measuring degrees clockwise because y
     * grows downward. Negative degrees land above the point.
     */
    private PointF getPoint(PointF point, float radius, float degree) {
        PointF pointEnd = new PointF();
        pointEnd.x = (float) (point.x + radius
                * Math.cos(degree * Math.PI / 180.00));
        pointEnd.y = (float) (point.y + radius
                * Math.sin(degree * Math.PI / 180.00));
        return pointEnd;
    }

    @Override
    public PointF getCenter() {
        return new PointF(center.x, center.y);
    }

    @Override
    public void extendHandler(PointF point1, PointF point2) {
    }

    /**
     * Only degress is used, and it sets the rotation absolutely rather than adding to it. For
     * example, degress 10 gives a rotateDegree of 40 + 10 = 50.
     */
    @Override
    public void rotateHandler(PointF startPoint, PointF movePoint,float degress, boolean isOffset,boolean isOffsetSide) {
        rotateDegree = 180 - 140 + degress;
        postInvalidate();
    }

    @Override
    public void closeHandler() {
        ViewParent vp = this.getParent();
        // instanceof is already false for null, so the view is removed only when its parent is a
        // ViewGroup.
        if (vp != null && vp instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) vp;
            vg.removeView(this);
        }
    }

    /**
     * The delta is added to the current origin, so each call moves the protractor by the
     * difference between the two points.
     */
    @Override
    public void moveHandler(PointF startPoint, PointF movePoint) {
        float moveX = movePoint.x - startPoint.x;
        float moveY = movePoint.y - startPoint.y;
        origin = new PointF(origin.x + moveX, origin.y + moveY);
        postInvalidate();
    }

    @Override
    public void drawLineHandler(PointF startPoint, PointF movePoint) {
        Log.w("Protractor", "开始画点");
    }

    /**
     * A touch is accepted when it is closer to the centre than radius and on the same side of the
     * baseline as the close button, that is, inside the semicircle.
     */
    @Override
    public boolean isEnableActive(PointF touchPoint) {//判断触摸点是否在圆上
        PointF closePoint = getButtonPoint(center.x, center.y, rotateDegree);
        float dx1 = closePoint.x - center.x;
        float dy1 = closePoint.y - center.y;
        float dx2 = touchPoint.x - center.x;
        float dy2 = touchPoint.y - center.y;
        // This is the left end of the baseline, at 180 + rotateDegree. Only its direction from the
        // centre matters for the side test.
        float baserPointx = (float) (center.x - radius
                * Math.cos(Math.PI * rotateDegree / 180));
        float baserPointy = (float) (center.y - radius
                * Math.sin(Math.PI * rotateDegree / 180));
        float dxle = baserPointx - center.x;
        float dyle = baserPointy - center.y;
        // These are the 2D cross products of the close-button vector and the touch vector against
        // the baseline direction. Matching signs put both points on the same side. A zero, meaning
        // a point exactly on the line, counts as either side.
        float side1 = dx1 * dyle - dy1 * dxle;
        float side2 = dx2 * dyle - dy2 * dxle;
        double deltaCTouch = getDistance(touchPoint, center);
        if (deltaCTouch < radius) {
            if ((side1 >= 0 && side2 >= 0) || (side1 <= 0 && side2 <= 0)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isEnableDrawLine(PointF touchPoint) {
        // center is filled in lazily with the same formula refreshView uses, so this check works
        // before the first draw.
        if (center == null) {
            center = new PointF(origin.x + radius, origin.y + radius);
        }
        PointF closePoint = getButtonPoint(center.x, center.y, rotateDegree);
        float dx1 = closePoint.x - center.x;
        float dy1 = closePoint.y - center.y;
        float dx2 = touchPoint.x - center.x;
        float dy2 = touchPoint.y - center.y;
        float baserPointx = (float) (center.x - inductionRadius
                * Math.cos(Math.PI * rotateDegree / 180));
        float baserPointy = (float) (center.y - inductionRadius
                * Math.sin(Math.PI * rotateDegree / 180));
        float dxle = baserPointx - center.x;
        float dyle = baserPointy - center.y;
        float side1 = dx1 * dyle - dy1 * dxle;
        float side2 = dx2 * dyle - dy2 * dxle;
        double deltaCTouch = getDistance(touchPoint, center);
        // The touch must fall in the ring between radius and inductionRadius and pass the same
        // half-plane test against the baseline.
        if (deltaCTouch > radius && deltaCTouch < inductionRadius) {
            if ((side1 >= 0 && side2 >= 0) || (side1 <= 0 && side2 <= 0)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public PointF getPointSorption(PointF point) {
        return null;
    }

    @Override
    public PointF getRulerCurrentPeak() {
        return null;
    }

    @Override
    public void setPointSorption(float pointSorption, float dpi) {
    }

    /**
     * The bitmap is stored and drawn by onDraw without being copied.
     */
    public void projectionDraw(Bitmap bitmap) {
        Log.w("Protractor", "在投影端打印");
        // The bitmap is kept and drawn on the next onDraw.
        projectionBitmap = bitmap;
        postInvalidate();
    }

    /**
     * The result is null when no screen bitmap is held.
     */
    public String getPrintscreen() {
        Log.w("Protractor", "截取当前教师端的屏幕");
        return bitmapToBase64(screenBitmap);
    }

    private PointF getCenterPoint(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Integer division rounds down odd sizes, so a height of 1081 gives 540.
        int cx = width / 2;
        int cy = height / 2;
        PointF returnPoint = new PointF(cx, cy);
        return returnPoint;
    }

    /**
     * The angle is offset by 40 degrees and the result is subtracted from the centre, so at degree
     * 0 the point is 280*scale toward the upper left.
     */
    private PointF getButtonPoint(float x, float y, float degree) {
        double px = x - buttonDistance * Math.cos(Math.PI * (40 + degree) / 180);
        double py = y - buttonDistance * Math.sin(Math.PI * (40 + degree) / 180);
        PointF retPoint = new PointF((float) px, (float) py);
        return retPoint;
    }

    /**
     * 将图片转化为Base64编码
     */
    private String bitmapToBase64(Bitmap bitmap) {
        // The result stays null when the bitmap is null or an IOException occurs.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // With Base64.DEFAULT the output contains line breaks, so the string spans several
                // lines.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing a ByteArrayOutputStream has no effect, so repeating flush and close here
            // does not disturb the bytes already read.
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
