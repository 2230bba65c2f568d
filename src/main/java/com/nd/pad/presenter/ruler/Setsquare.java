/*
 * Draws and drives an on-screen set square: a right-angled triangle view defined by its
 * right-angle vertex mStartPoint, the angle held in mConfig and the short-leg length. The long leg
 * is either 1.732 times the short leg or equal to it in isosceles mode. onDraw recomputes the two
 * far vertices mLongPoint and mShortPoint through drawSide, then draws the hypotenuse, the
 * optional inner cut-out and the close, rotate and extend buttons, whose rectangles go to
 * setCloseButton, setRotateButton and setExtendButton. The overridden handlers move, rotate,
 * resize or close the view, or snap a dashed stroke onto an edge's line when the touch is in a
 * band beside that edge, until drawEndHandler stores it. Hit tests read the vertices left by the
 * last draw, so geometry changes reach them only after postInvalidate leads to the next onDraw.
 */
package com.nd.pad.presenter.ruler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.nd.pad.presenter.ruler.utils.LogUtils;

import java.util.ArrayList;

public class Setsquare extends BaseRuler implements IRuler {

    /**
     * Hit tolerance in pixels for the edge bands inside the triangle. It is static, so every
     * instance shares one value, and each init resets it to half of that instance's unit (50 px
     * when getUnit is 100).
     */
    private static float min_distance = 15;
    /**
     * Short-leg bounds, in units, that extendHandler enforces: minLength and maxLength for the
     * 1.732 shape, the isosceles pair for the equal-leg shape. A resize outside them is dropped
     * rather than clamped.
     */
    private int minLength = 5;
    private int minIsoscelesLength = 6;
    private int maxLength = 13;
    private int maxIsoscelesLength = 23;
    /**
     * Ratio of long leg to short leg. 1.732 is close to √3, which gives the shape whose hypotenuse
     * drawLineHandler follows at angle−π/6; setIsosceles and setShortSideLength switch it to 1.0
     * in isosceles mode.
     */
    private float conver = 1.732f;

    /**
     * Short-leg length in units; multiply by mConfig.getUnit() for pixels. It starts at minLength,
     * so the first draw shows a 5 by 8.66 triangle.
     */
    private float shortSideLength = minLength;
    /**
     * Initialised from the 1.732 ratio because isIsosceles starts false.
     */
    private float longSideLength = shortSideLength * conver;
    /**
     * Right-angle vertex in view pixels. The whole shape is built from it, the angle and the two
     * leg lengths, and setPosition, move and the sorption setter write it in place.
     */
    private PointF mStartPoint;
    /**
     * mPaint draws edges and the cut-out, mTxtPaint the scale labels, and mDrawPaint the dashed
     * user strokes.
     */
    private Paint mPaint;
    private Paint mTxtPaint;
    private Paint mDrawPaint;


    /**
     * Far end of the short leg, rewritten by drawSide on every onDraw. Hit tests and the
     * hypotenuse read whatever the last draw left here.
     */
    private PointF mShortPoint;


    /**
     * Far end of the long leg, rewritten the same way. init seeds it so that hit tests before the
     * first draw see a matching triangle.
     */
    private PointF mLongPoint;


    /**
     * 刻度画笔
     */
    private Paint calibrationPaint;

    /**
     * 中空区域的三个顶点
     */
    private PointF mHollowStartPoint;
    private PointF mHollowLongPoint;
    private PointF mHollowShortPoint;

    /**
     * Button icons decoded in init and scaled to one unit square, so each button is one unit wide.
     */
    private Bitmap cloleBitmap;
    private Bitmap rotateBitmap;
    private Bitmap extendBitmap;

    /**
     * Rectangles for the three buttons, allocated on the first draw and refilled on every draw
     * after it. rotateRect must exist before endOperation runs.
     */
    private Rect closeRect = null;
    private Rect rotateRect = null;
    private Rect extendRect = null;


    /**
     * 中心点
     */
    private PointF center = new PointF(0, 0);

    /**
     * Holds the unit size, the angle in degrees and the shared paints. It is created in a field
     * initializer, so it exists before init reads getUnit.
     */
    protected Config mConfig = new Config();

    /**
     * Strokes committed by drawEndHandler, each holding copies of the snapped endpoints.
     */
    private ArrayList<Line> lines = new ArrayList<>();

    /**
     * 是否是等腰三角形
     */
    private boolean isIsosceles = false;

    /**
     * 当前正在操作类型
     */
    private OperationType curOperation = OperationType.NULL;

    /**
     * True while a snapped stroke is in progress. onDraw paints the dashed preview only when this
     * flag and both endpoints are set.
     */
    private boolean isDrawing = false;

    /**
     * 旋转按钮相对长边的偏移角度，小于0表示尚未计算
     */
    private float offsetAngle_rotate = -1.0f;

    /**
     * Kind of gesture last begun; extendHandler, rotateHandler and moveHandler set it.
     */
    private enum OperationType {
        NULL,
        ROTATE,
        EXTEND,
        MOVE,

    }


    /**
     * Each constructor calls init after the View superclass is set up, so getResources and
     * getContext are usable there.
     */
    public Setsquare(Context context) {
        super(context);
        init(context);
    }

    public Setsquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public Setsquare(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Builds the default geometry and paints and loads the button bitmaps. It runs once per
     * constructor, after mConfig exists.
     */
    private void init(Context context) {
        // Clears the will-not-draw flag so Android calls onDraw for this view.
        setWillNotDraw(false);
        min_distance = 0.5f * mConfig.getUnit();

        // The default vertex is (200, 350) px. With a unit of 100 the long end lands at (1066,
        // 350) and the short end at (200, 850).
        mStartPoint = new PointF(200, 350);
        mLongPoint = new PointF(mStartPoint.x + longSideLength * mConfig.getUnit(), mStartPoint.y);
        mShortPoint = new PointF(mStartPoint.x, mStartPoint.y + shortSideLength * mConfig.getUnit());

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setARGB(160, 0, 0, 0);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);

        mTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTxtPaint.setColor(Color.BLACK);
        mTxtPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Label text is one fifth of a unit: 20 px when the unit is 100.
        mTxtPaint.setTextSize(mConfig.getUnit() / 5);
        mTxtPaint.setStrokeWidth(1);

        mDrawPaint = new Paint(1);
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setColor(Color.BLACK);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStrokeJoin(Paint.Join.ROUND);
        mDrawPaint.setStrokeWidth(5f);
        // Dash pattern of 2 px drawn and 10 px gap, repeated, starting 1 px into the pattern; used
        // for the live stroke preview and stored strokes.
        PathEffect effects = new DashPathEffect(new float[]{2, 10, 2, 10}, 1);
        mDrawPaint.setAntiAlias(true);
        mDrawPaint.setPathEffect(effects);

        calibrationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        calibrationPaint.setARGB(176, 20, 20, 20);
        calibrationPaint.setStrokeWidth(2);


        // Shares the paints through mConfig, so drawSide, which takes a Config, draws with the
        // same objects.
        mConfig.setmPaint(mPaint);
        mConfig.setCalibrationPaint(calibrationPaint);
        mConfig.setmTxtPaint(mTxtPaint);


        BitmapFactory.Options options = new BitmapFactory.Options();
        cloleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.close, options);
        // createScaledBitmap resizes each icon to unit × unit pixels. The rect sizes in the button
        // draw methods assume that size.
        cloleBitmap = Bitmap.createScaledBitmap(cloleBitmap, (int) mConfig.getUnit(), (int) mConfig.getUnit(), true);

        rotateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rotate, options);
        rotateBitmap = Bitmap.createScaledBitmap(rotateBitmap, (int) mConfig.getUnit(), (int) mConfig.getUnit(), true);

        extendBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.extend, options);
        extendBitmap = Bitmap.createScaledBitmap(extendBitmap, (int) mConfig.getUnit(), (int) mConfig.getUnit(), true);


    }


    /**
     * 设置短边边长，注意支持小数，如2.5f
     * @param len
     */
    public void setShortSideLength(float len) {
        // The long leg is rederived from the current mode. For example, 6 gives 10.392 normally
        // and 6 in isosceles mode. There is no range check here; only extendHandler limits the
        // value.
        shortSideLength = len;
        conver = isIsosceles ? 1.0f : 1.732f;
        longSideLength = shortSideLength * conver;
        updateView();
    }

    /**
     * 摆放位置
     * @param x
     * @param y
     */
    public void setPosition(float x, float y) {
        // Edits the vertex in place; the far vertices follow on the next onDraw.
        mStartPoint.x = x;
        mStartPoint.y = y;
        updateView();
    }

    /**
     * 获取当前摆放角度
     * @return
     */
    public double getAngle() {
        // The angle is in degrees, the same value the draw helpers pass to Canvas.rotate.
        return mConfig.getAngle();
    }

    /**
     * 设置为等腰三角形
     * @param isosceles 是否是等腰三角
     */
    public void setIsosceles(boolean isosceles) {
        // The short leg is kept and only the long leg changes: short 5 gives long 5 when true and
        // 8.66 when false.
        isIsosceles = isosceles;
        conver = isIsosceles ? 1.0f : 1.732f;
        longSideLength = shortSideLength * conver;
        updateView();
    }

    /**
     * 返回是否为等腰三角形
     * @return
     */
    public boolean isIsosceles() {
        return isIsosceles;
    }

    /**
     * 旋转角度
     * @param angle
     */
    public void roate(float angle) {
        // Sets the absolute angle in degrees, not an increment.
        mConfig.setAngle(angle);
        updateView();
    }

    /**
     * 移动三角尺
     * @param x
     * @param y
     */
    public void move(float x, float y) {
        mStartPoint.x = x;
        mStartPoint.y = y;
        updateView();
    }

    public void updateView() {
        // postInvalidate can be called off the UI thread. The redraw, and with it the refresh of
        // mLongPoint and mShortPoint, happens later.
        postInvalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //长边方向的弧度
        double radian = angle2Radian(mConfig.getAngle());

        //挖空
        canvas.save();
        // The cut-out is drawn only for large triangles: long leg ≥ 13 in the 1.732 shape (short
        // about 7.51 or more; short 8 gives 13.86) or ≥ 9 in isosceles mode.
        if (!isIsosceles) {
            if (longSideLength >= 13) {
                drawHollowArea(canvas, mConfig);
            }
        } else {
            if (longSideLength >= 9) {
                drawHollowArea(canvas, mConfig);
            }
        }
        // Restore drops any clip that drawHollowArea applied, so it does not reach the edges,
        // ticks or buttons drawn after.
        canvas.restore();

        //底边
        drawSide(canvas, radian, mConfig, longSideLength, mStartPoint, mLongPoint, true);

        //短边
        radian = angle2Radian(mConfig.getAngle()) + Math.PI / 2;
        // The short leg runs at the long direction plus π/2. This drawSide call writes mShortPoint
        // after the previous call wrote mLongPoint, and drawBevelSide needs both to be current, so
        // these three calls must stay in this order.
        drawSide(canvas, radian, mConfig, shortSideLength, mStartPoint, mShortPoint, false);

        //斜边
        drawBevelSide(canvas);

        //绘制关闭按钮
        drawCloseBtn(canvas, mConfig);

        //绘制旋转按钮
        drawRotateBtn(canvas, mConfig);
        //绘制延长按钮
        drawExtendBtn(canvas, mConfig);

        // 正在进行画线操作
        if (isDrawing && drawLineStartPoint != null && drawLineEndPoint != null) {
            // Preview stroke between the snapped endpoints, drawn last so it sits over the ruler.
            Path path = new Path();
            path.moveTo(drawLineStartPoint.x, drawLineStartPoint.y);
            path.lineTo(drawLineEndPoint.x, drawLineEndPoint.y);
            canvas.drawPath(path, mDrawPaint);
        }

    }

    /**
     * Draws every stored stroke with the dashed paint; an empty list draws nothing.
     */
    private void drawExistLines(Canvas canvas) {
        if (lines.size() > 0) {
            int len = lines.size();
            for (int i = 0; i < len; i++) {
                PointF start = lines.get(i).getLineStart();
                PointF end = lines.get(i).getLineEnd();
                canvas.drawLine(start.x, start.y, end.x, end.y, mDrawPaint);
            }
        }
    }

    /**
     * 判断点所在的画线区域：1 长边，2 短边，3 斜边，0 不在画线区域
     * @param point
     */
    private int isPointInSensitiveArea(PointF point) {
        // Tests three outside bands in order — long leg, short leg, hypotenuse — each a
        // quadrilateral half a unit wide lying just outside its edge, and only then the interior
        // rule. The first match wins, so a point inside two bands near a corner gets the lower
        // code.
        int position = 0;
        float xa = mStartPoint.x;
        float ya = mStartPoint.y;
        // b is half a unit from the vertex on the side away from the short leg (angle−π/2), and c
        // runs a long-leg length from b. So a-b-c-d is the strip outside the long edge, with d the
        // current long end.
        float xb = (float) (mStartPoint.x + 0.5 * mConfig.getUnit() * Math.cos(angle2Radian(mConfig.getAngle()) - Math.PI / 2));
        float yb = (float) (mStartPoint.y + 0.5 * mConfig.getUnit() * Math.sin(angle2Radian(mConfig.getAngle()) - Math.PI / 2));
        float xc = (float) (xb + longSideLength * mConfig.getUnit() * Math.cos(angle2Radian(mConfig.getAngle())));
        float yc = (float) (yb + longSideLength * mConfig.getUnit() * Math.sin(angle2Radian(mConfig.getAngle())));
        float xd = (float) (mLongPoint.x);
        float yd = mLongPoint.y;

        if (justPointInArea(xa, ya, xb, yb, xc, yc, xd, yd, point)) {
            position = 1;
        } else {
            xa = mStartPoint.x;
            ya = mStartPoint.y;
            // Short band: b is half a unit behind the vertex (angle+π), and c and d run one
            // short-leg length along angle+π/2, so the strip lies outside the short edge.
            xb = (float) (mStartPoint.x + 0.5 * mConfig.getUnit() * Math.cos(angle2Radian(mConfig.getAngle()) + Math.PI));
            yb = (float) (mStartPoint.y + 0.5 * mConfig.getUnit() * Math.sin(angle2Radian(mConfig.getAngle()) + Math.PI));
            xc = (float) (xb + shortSideLength * mConfig.getUnit() * Math.cos(angle2Radian(mConfig.getAngle()) + Math.PI / 2));
            yc = (float) (yb + shortSideLength * mConfig.getUnit() * Math.sin(angle2Radian(mConfig.getAngle()) + Math.PI / 2));
            xd = (float) (mStartPoint.x + shortSideLength * mConfig.getUnit() * Math.cos(angle2Radian(mConfig.getAngle()) + Math.PI / 2));
            yd = (float) (mStartPoint.y + shortSideLength * mConfig.getUnit() * Math.sin(angle2Radian(mConfig.getAngle()) + Math.PI / 2));
            if (justPointInArea(xa, ya, xb, yb, xc, yc, xd, yd, point)) {
                position = 2;
            } else {
                // Hypotenuse band: a is the short end, b is the long end, and c and d are both
                // pushed half a unit along angle+π/3.
                xa = (float) (mStartPoint.x + shortSideLength * mConfig.getUnit() * Math.cos(angle2Radian(mConfig.getAngle()) + Math.PI / 2));
                ya = (float) (mStartPoint.y + shortSideLength * mConfig.getUnit() * Math.sin(angle2Radian(mConfig.getAngle()) + Math.PI / 2));
                xb = mLongPoint.x;
                yb = mLongPoint.y;
                xc = (float) (mLongPoint.x + 0.5 * mConfig.getUnit() * Math.cos(angle2Radian(mConfig.getAngle()) + Math.PI / 3));
                yc = (float) (mLongPoint.y + 0.5 * mConfig.getUnit() * Math.sin(angle2Radian(mConfig.getAngle()) + Math.PI / 3));
                xd = (float) (xa + 0.5 * mConfig.getUnit() * Math.cos(angle2Radian(mConfig.getAngle()) + Math.PI / 3));
                yd = (float) (ya + 0.5 * mConfig.getUnit() * Math.sin(angle2Radian(mConfig.getAngle()) + Math.PI / 3));
                if (justPointInArea(xa, ya, xb, yb, xc, yc, xd, yd, point)) {
                    position = 3;
                } else {
                    // 三角板内部，离哪条边最近且足够近就算哪条边
                    if (justPointInTriangle(point)) {
                        // Interior fallback: perpendicular distances to the three edges' lines.
                        // The nearest edge wins if it is within min_distance, with ties resolved
                        // long, then short, then hypotenuse. With unit 100, a point 30 px from the
                        // long edge and 200 px from the others returns 1.
                        double distanceShortLine = onCalculationDistance(point, mStartPoint.x, mStartPoint.y, mShortPoint.x, mShortPoint.y);
                        double distanceLongLine = onCalculationDistance(point, mStartPoint.x, mStartPoint.y, mLongPoint.x, mLongPoint.y);
                        double distanceHypotenuseLine = onCalculationDistance(point, mShortPoint.x, mShortPoint.y, mLongPoint.x, mLongPoint.y);
                        double minDistance = getMinDistance(distanceShortLine, distanceLongLine, distanceHypotenuseLine);
                        if (minDistance <= min_distance) {
                            if (minDistance == distanceLongLine) {
                                position = 1;
                            } else if (minDistance == distanceShortLine) {
                                position = 2;
                            } else if (minDistance == distanceHypotenuseLine) {
                                position = 3;
                            }
                        }
                    }
                }
            }
        }

        return position;
    }

    /**
     * Each term is the z component of the cross product of one edge with the vector from that
     * edge's start to the point. For a convex quadrilateral whose corners a, b, c, d go round the
     * outline in order, the point is inside when all four share a sign, whichever way the corners
     * wind. Zero counts on both sides, so points on an edge are inside.
     */
    private boolean justPointInArea(float xa, float ya, float xb, float yb,
                                    float xc, float yc, float xd, float yd, PointF point) {
        float ab_ap = (xb - xa) * (point.y - ya) - (point.x - xa) * (yb - ya);
        float bc_bp = (xc - xb) * (point.y - yb) - (point.x - xb) * (yc - yb);
        float cd_cp = (xd - xc) * (point.y - yc) - (point.x - xc) * (yd - yc);
        float da_dp = (xa - xd) * (point.y - yd) - (point.x - xd) * (ya - yd);

        if ((ab_ap >= 0 && bc_bp >= 0 && cd_cp >= 0 && da_dp >= 0) || (ab_ap <= 0 && bc_bp <= 0 && cd_cp <= 0 && da_dp <= 0)) {
            return true;
        } else {
            return false;
        }
    }

    //<-----------------画线两点 start>------------------
    PointF drawLineStartPoint = null;
    /**
     * Snapped endpoints of the stroke in progress, both null between strokes. drawLineHandler sets
     * the start once per stroke and moves the end on every call.
     */
    PointF drawLineEndPoint = null;

    @Override
    public PointF[] drawEndHandler(PointF start, PointF end) {
        // Commits only if a snapped stroke exists. It stores copies of both points, resets the
        // stroke state and the edge lock, and returns the two PointF objects held by the new list
        // entry; otherwise it returns null.
        PointF[] fs = null;
        if (drawLineStartPoint != null && drawLineEndPoint != null) {
            lines.add(new Line(new PointF(drawLineStartPoint.x, drawLineStartPoint.y), new PointF(drawLineEndPoint.x, drawLineEndPoint.y)));
            isDrawing = false;
            drawLineStartPoint = null;
            drawLineEndPoint = null;
            linePosition = 0;
            postInvalidate();
            if (lines != null) {
                fs = lines.get(lines.size() - 1).toArray();
            }
        }
        return fs;
    }

    /**
     * Ends the stroke like drawEndHandler but stores nothing and returns nothing.
     */
    public void drawEndHandlerProjector(PointF start, PointF end) {
        isDrawing = false;
        drawLineStartPoint = null;
        drawLineEndPoint = null;
        linePosition = 0;
        postInvalidate();
    }

    /**
     * Edge locked for the current stroke, using isPointInSensitiveArea's codes (0 none, 1 long, 2
     * short, 3 hypotenuse). The first event that lands in a band sets it. Later events over other
     * edges then do nothing until a stroke end resets it to 0.
     */
    private int linePosition = 0;

    @Override
    public void drawLineHandler(PointF start, PointF end) {
        // Each else-if classifies the end point again, so one event can run the hit test up to
        // three times.
        if (isPointInSensitiveArea(end) == 1) {
            if (linePosition == 0) {
                linePosition = 1;
            }
            if (linePosition == 1) {
                // 长边
                isDrawing = true;

                if (drawLineStartPoint == null) {
                    // The start is snapped once per stroke. The distance from the vertex times the
                    // cosine of getAngleForRadius(vertex, start, long end) gives an offset along
                    // the long direction, so the point always lands on the long edge's line.
                    float dis_center_start = (float) getDistance(new PointF(mStartPoint.x, mStartPoint.y), start);
                    float startAngle = getAngleForRadius(new PointF(mStartPoint.x, mStartPoint.y), start, new PointF(mLongPoint.x, mLongPoint.y));
                    float offset = (float) (dis_center_start * Math.cos(startAngle));
                    float startX = (float) (mStartPoint.x + offset * Math.cos(angle2Radian(mConfig.getAngle())));
                    float startY = (float) (mStartPoint.y + offset * Math.sin(angle2Radian(mConfig.getAngle())));
                    drawLineStartPoint = new PointF(startX, startY);
                }

                // The end is recomputed on every event with the same projection, so the preview
                // slides along the long edge as the touch moves.
                float dis_center_p = (float) getDistance(new PointF(mStartPoint.x, mStartPoint.y), end);
                float endAngle = getAngleForRadius(new PointF(mStartPoint.x, mStartPoint.y), end, new PointF(mLongPoint.x, mLongPoint.y));
                float offset = (float) (dis_center_p * Math.cos(endAngle));
                float endX = (float) (mStartPoint.x + offset * Math.cos(angle2Radian(mConfig.getAngle())));
                float endY = (float) (mStartPoint.y + offset * Math.sin(angle2Radian(mConfig.getAngle())));
                drawLineEndPoint = new PointF(endX, endY);

                postInvalidate();
            }
        } else if (isPointInSensitiveArea(end) == 2) {
            if (linePosition == 0) {
                linePosition = 2;
            }
            if (linePosition == 2) {

                // 短边
                isDrawing = true;

                if (drawLineStartPoint == null) {
                    // The short edge uses the full distance from the vertex rather than a
                    // projection. A point 300 px from the vertex maps to 300 px down the short
                    // edge even when it lies off to one side.
                    float dis_center_start = (float) getDistance(new PointF(mStartPoint.x, mStartPoint.y), start);
                    float startX = mStartPoint.x + (float) Math.cos(angle2Radian(mConfig.getAngle()) + Math.PI / 2) * dis_center_start;
                    float startY = mStartPoint.y + (float) Math.sin(angle2Radian(mConfig.getAngle()) + Math.PI / 2) * dis_center_start;
                    drawLineStartPoint = new PointF(startX, startY);
                }

                float dis_start_p = (float) getDistance(new PointF(mStartPoint.x, mStartPoint.y), end);
                float endX = mStartPoint.x + (float) Math.cos(angle2Radian(mConfig.getAngle()) + Math.PI / 2) * dis_start_p;
                float endY = mStartPoint.y + (float) Math.sin(angle2Radian(mConfig.getAngle()) + Math.PI / 2) * dis_start_p;
                drawLineEndPoint = new PointF(endX, endY);

                postInvalidate();
            }
        } else if (isPointInSensitiveArea(end) == 3) {
            if (linePosition == 0) {
                linePosition = 3;
            }
            if (linePosition == 3) {

                // 斜边
                isDrawing = true;

                if (drawLineStartPoint == null) {
                    // Hypotenuse strokes measure from the short end. They run along angle−π/6 for
                    // the 1.732 shape and along angle−π/4 for the isosceles one, which is the
                    // direction from the short end toward the long end in each shape.
                    float dis_short_start = (float) getDistance(new PointF(mShortPoint.x, mShortPoint.y), start);
                    float startX;
                    float startY;
                    if (!isIsosceles) {
                        startX = mShortPoint.x + (float) Math.cos(angle2Radian(mConfig.getAngle()) - Math.PI / 6) * dis_short_start;
                        startY = mShortPoint.y + (float) Math.sin(angle2Radian(mConfig.getAngle()) - Math.PI / 6) * dis_short_start;
                    } else {
                        startX = mShortPoint.x + (float) Math.cos(angle2Radian(mConfig.getAngle()) - Math.PI / 4) * dis_short_start;
                        startY = mShortPoint.y + (float) Math.sin(angle2Radian(mConfig.getAngle()) - Math.PI / 4) * dis_short_start;
                    }

                    drawLineStartPoint = new PointF(startX, startY);
                }

                // The end point uses the same distance-from-short-end rule and is refreshed on
                // every event.
                float dis_short_p = (float) getDistance(new PointF(mShortPoint.x, mShortPoint.y), end);
                float endX;
                float endY;
                if (!isIsosceles) {
                    endX = mShortPoint.x + (float) Math.cos(angle2Radian(mConfig.getAngle()) - Math.PI / 6) * dis_short_p;
                    endY = mShortPoint.y + (float) Math.sin(angle2Radian(mConfig.getAngle()) - Math.PI / 6) * dis_short_p;
                } else {
                    endX = mShortPoint.x + (float) Math.cos(angle2Radian(mConfig.getAngle()) - Math.PI / 4) * dis_short_p;
                    endY = mShortPoint.y + (float) Math.sin(angle2Radian(mConfig.getAngle()) - Math.PI / 4) * dis_short_p;
                }
                drawLineEndPoint = new PointF(endX, endY);

                postInvalidate();
            }
        }

    }

    @Override
    public boolean isEnableDrawLine(PointF point) {
        // Any nonzero code means the point is in one of the three drawing zones.
        int enble = isPointInSensitiveArea(point);
        return enble > 0;
    }


    //<-----------------画线两点 end>------------------

    /**
     * 获取吸附点
     * @param rulerPoint
     * @return
     */
    @Override
    public PointF getPointSorption(PointF rulerPoint) {
        // Delegates to SorptionManager with this ruler and the point.
        return SorptionManager.getInstance().detectionPointSorption(this, rulerPoint);
    }

    @Override
    public PointF getRulerCurrentPeak() {
        // The vertex is what sorption reads and writes: this returns it, and setPointSorption
        // moves it.
        return getCenter();
    }

    @Override
    public void setPointSorption(float x, float y) {
        // The sorption result becomes the new right-angle vertex.
        setPosition(x, y);
    }


    /**
     * 做中空操作
     * @param canvas
     */
    private void drawHollowArea(Canvas canvas, Config config) {

        // The three points are allocated once and overwritten on each draw.
        if (mHollowStartPoint == null) {
            mHollowStartPoint = new PointF();
        }
        if (mHollowLongPoint == null) {
            mHollowLongPoint = new PointF();
        }
        if (mHollowShortPoint == null) {
            mHollowShortPoint = new PointF();
        }
        // 剜空部分起始点
        if (isIsosceles) {
            // The inner corner is offset k units along both legs (k√2 on the 45° diagonal). k is
            // short/8 + 1 from 8 upward, else 2: short 8 gives k = 2, and short 16 gives 3.
            if (shortSideLength >= 8) {
                mHollowStartPoint.x = mStartPoint.x + (shortSideLength / 8 + 1) * (float) Math.sqrt(2) * config.getUnit() * (float) Math.cos(angle2Radian(config.getAngle()) + Math.PI / 4);
                mHollowStartPoint.y = mStartPoint.y + (shortSideLength / 8 + 1) * (float) Math.sqrt(2) * config.getUnit() * (float) Math.sin(angle2Radian(config.getAngle()) + Math.PI / 4);
            } else {
                mHollowStartPoint.x = mStartPoint.x + 2 * (float) Math.sqrt(2) * config.getUnit() * (float) Math.cos(angle2Radian(config.getAngle()) + Math.PI / 4);
                mHollowStartPoint.y = mStartPoint.y + 2 * (float) Math.sqrt(2) * config.getUnit() * (float) Math.sin(angle2Radian(config.getAngle()) + Math.PI / 4);
            }
            //以一个起始点，求得短边所在终点
            mHollowShortPoint.x = mHollowStartPoint.x + (shortSideLength / 2 - 2) * config.getUnit() * (float) Math.cos(angle2Radian(config.getAngle()) + Math.PI / 2);
            // Isosceles cut-out legs are both short/2 − 2 units. Short 10 gives 3-unit legs
            // starting at local (2.25, 2.25).
            mHollowShortPoint.y = mHollowStartPoint.y + (shortSideLength / 2 - 2) * config.getUnit() * (float) Math.sin(angle2Radian(config.getAngle()) + Math.PI / 2);

            //求得长边终点
            mHollowLongPoint.x = mHollowStartPoint.x + (shortSideLength / 2 - 2) * config.getUnit() * (float) Math.cos(angle2Radian(config.getAngle()));
            mHollowLongPoint.y = mHollowStartPoint.y + (shortSideLength / 2 - 2) * config.getUnit() * (float) Math.sin(angle2Radian(config.getAngle()));
        } else {
            if (shortSideLength >= 8) {
                mHollowStartPoint.x = mStartPoint.x + (shortSideLength / 8 + 1) * (float) Math.sqrt(2) * config.getUnit() * (float) Math.cos(angle2Radian(config.getAngle()) + Math.PI / 4);
                mHollowStartPoint.y = mStartPoint.y + (shortSideLength / 8 + 1) * (float) Math.sqrt(2) * config.getUnit() * (float) Math.sin(angle2Radian(config.getAngle()) + Math.PI / 4);
            } else {
                mHollowStartPoint.x = mStartPoint.x + 2 * (float) Math.sqrt(2) * config.getUnit() * (float) Math.cos(angle2Radian(config.getAngle()) + Math.PI / 4);
                mHollowStartPoint.y = mStartPoint.y + 2 * (float) Math.sqrt(2) * config.getUnit() * (float) Math.sin(angle2Radian(config.getAngle()) + Math.PI / 4);
            }
            //以一个起始点，求得短边所在终点
            mHollowShortPoint.x = mHollowStartPoint.x + (shortSideLength / 2 - 1.8f) * config.getUnit() * (float) Math.cos(angle2Radian(config.getAngle()) + Math.PI / 2);
            // For the 1.732 shape, the inner short leg is short/2 − 1.8 units and the inner long
            // leg is that times 1.732, so the cut-out keeps the outer proportions. Short 8 gives
            // 2.2 and about 3.81 units, starting at (2, 2).
            mHollowShortPoint.y = mHollowStartPoint.y + (shortSideLength / 2 - 1.8f) * config.getUnit() * (float) Math.sin(angle2Radian(config.getAngle()) + Math.PI / 2);

            //求得长边终点
            mHollowLongPoint.x = mHollowStartPoint.x + (shortSideLength / 2 - 1.8f) * config.getUnit() * 1.732f * (float) Math.cos(angle2Radian(config.getAngle()));
            mHollowLongPoint.y = mHollowStartPoint.y + (shortSideLength / 2 - 1.8f) * config.getUnit() * 1.732f * (float) Math.sin(angle2Radian(config.getAngle()));
        }
        // Outlines the cut-out with the edge paint, then clips it with XOR. onDraw's save and
        // restore bound that clip.
        canvas.drawLine(mHollowStartPoint.x, mHollowStartPoint.y, mHollowLongPoint.x, mHollowLongPoint.y, mPaint);
        canvas.drawLine(mHollowLongPoint.x, mHollowLongPoint.y, mHollowShortPoint.x, mHollowShortPoint.y, mPaint);
        canvas.drawLine(mHollowShortPoint.x, mHollowShortPoint.y, mHollowStartPoint.x, mHollowStartPoint.y, mPaint);

        Path hollowAreaPath = new Path();
        hollowAreaPath.moveTo(mHollowStartPoint.x, mHollowStartPoint.y);
        hollowAreaPath.lineTo(mHollowLongPoint.x, mHollowLongPoint.y);
        hollowAreaPath.lineTo(mHollowShortPoint.x, mHollowShortPoint.y);
        hollowAreaPath.lineTo(mHollowStartPoint.x, mHollowStartPoint.y);
        hollowAreaPath.close();
        canvas.clipPath(hollowAreaPath, Region.Op.XOR);
    }


    /**
     * Translucent white fill colours in Color.parseColor's #AARRGGBB form. The offset is the strip
     * width in pixels, not units.
     */
    public final String RULER_BACKGROUND_COLOR_VAL = "#50FFFFFF";
    public final String RULER_LIGHT_AREA_COLOR_VAL = "#39FFFFFF";
    public final float RULER_LIGHT_AREA_OFFSET_WIDTH = 40;
    //固定暗区宽度在startPoint点==触摸点
    protected void drawRulerBackground(Canvas canvas, double radian, Config config) {

        // Fills the whole triangle, then overlays an L-shaped strip 40 px wide along both legs.
        // The strip's inner corner sits 40 px from each leg, and its two ends sit on the
        // hypotenuse.
        float startX = mStartPoint.x,startY = mStartPoint.y;
        float longStopX = (float) (startX + longSideLength * config.getUnit() * Math.cos(radian));
        float longStopY = (float) (startY + longSideLength * config.getUnit() * Math.sin(radian));

        // The short end is recomputed here from mConfig rather than read from mShortPoint.
        double sortRadian = angle2Radian(mConfig.getAngle()) + Math.PI / 2;
        float sortStopX = (float) (startX + shortSideLength * config.getUnit() * Math.cos(sortRadian));
        float sortStopY = (float) (startY + shortSideLength * config.getUnit() * Math.sin(sortRadian));

        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(longStopX, longStopY);
        path.lineTo(sortStopX, sortStopY);
        path.close();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(RULER_BACKGROUND_COLOR_VAL));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path,paint);

        //暗区起始点
        int startAngle = 45;
        // 40/sin45° ≈ 56.57 px along angle+45° puts the strip's inner corner at local (40, 40) px.
        double startx = (RULER_LIGHT_AREA_OFFSET_WIDTH) / Math.sin(angle2Radian(startAngle));
        float startOffsetPointX = (float) (startX + Math.cos(angle2Radian(mConfig.getAngle() + startAngle)) * startx);
        float startOffsetPointY = (float) (startY + Math.sin(angle2Radian(mConfig.getAngle() + startAngle)) * startx);
        //短边暗区的顶点
        int sAngle = 45;
        if (!isIsosceles) {
            sAngle = 60;
        }
        // L is the short leg in px minus 40/tan(sAngle), where sAngle is the angle at the short
        // end (60° or 45°). The resulting point sits 40 px from the short leg and L along it,
        // exactly where the hypotenuse is 40 px from that leg. With unit 100 and short 5, L = 500
        // − 23.09 ≈ 476.9.
        float sortSideOffsetLength = shortSideLength*config.getUnit() - (float) (RULER_LIGHT_AREA_OFFSET_WIDTH / Math.tan(angle2Radian(sAngle)));
        float sortSideOffsetDistance = (float) Math.sqrt(sortSideOffsetLength*sortSideOffsetLength + (RULER_LIGHT_AREA_OFFSET_WIDTH*RULER_LIGHT_AREA_OFFSET_WIDTH));
        // asin(L/D) is the point's angle from the long direction, so D·cos and D·sin give local
        // coordinates (40, L).
        double sortSideOffsetAngle = Math.asin(sortSideOffsetLength / sortSideOffsetDistance);
        float sortOffsetPointX = (float) (startX + sortSideOffsetDistance * Math.cos(angle2Radian(mConfig.getAngle()) + sortSideOffsetAngle));
        float sortOffsetPointY = (float) (startY + sortSideOffsetDistance * Math.sin(angle2Radian(mConfig.getAngle()) + sortSideOffsetAngle));



        //长边暗区的顶点
        int lAngle = 45;
        if (!isIsosceles) {
            lAngle = 30;
        }
        // The same construction at the long end: lAngle is the angle there (30° or 45°), giving
        // local (long·unit − 40/tan lAngle, 40).
        float longOffsetDistance = getOffsetDistance(RULER_LIGHT_AREA_OFFSET_WIDTH, lAngle, longSideLength);
        double longSideOffsetAngle = Math.asin(RULER_LIGHT_AREA_OFFSET_WIDTH / longOffsetDistance);
        float longOffsetPointX = (float) (startX + longOffsetDistance * Math.cos(angle2Radian(mConfig.getAngle()) + longSideOffsetAngle));
        float longOffsetPointY = (float) (startY + longOffsetDistance * Math.sin(angle2Radian(mConfig.getAngle()) + longSideOffsetAngle));


        // The outline runs vertex, short end, hypotenuse point near it, inner corner, hypotenuse
        // point near the long end, long end, and back to the vertex.
        Path offsetPath = new Path();
        offsetPath.moveTo(startX, startY);
        offsetPath.lineTo(sortStopX, sortStopY);
        offsetPath.lineTo(sortOffsetPointX, sortOffsetPointY);
        offsetPath.lineTo(startOffsetPointX, startOffsetPointY);
        offsetPath.lineTo(longOffsetPointX, longOffsetPointY);
        offsetPath.lineTo(longStopX, longStopY);
        offsetPath.lineTo(startX, startY);
        offsetPath.close();
        paint.setColor(Color.parseColor(RULER_LIGHT_AREA_COLOR_VAL));
        canvas.drawPath(offsetPath, paint);
    }

    /**
     * Returns the distance from the vertex to the hypotenuse point that lies offsetWidth px from
     * the long leg. The leg length in px minus offsetWidth/tan(angle) is combined with offsetWidth
     * by Pythagoras. For 40, 30° and 8.66 units at unit 100: 866 − 69.28 = 796.7, so the result is
     * ≈ 797.7.
     */
    protected float getOffsetDistance(float offsetWidth, int angle, float sideLength){
        float lx = (float) (offsetWidth / Math.tan(angle2Radian(angle)));
        float lm = sideLength*mConfig.getUnit()- lx;
        return (float) Math.sqrt(lm * lm + offsetWidth * offsetWidth);
    }


    /**
     * 绘制三角形的一条边及其刻度
     * @param radian
     * @param config
     */
    protected void drawSide(Canvas canvas, double radian, Config config, float length, PointF startPoint, PointF endPoint, boolean isCalibrationDown) {
        // Draws one edge from startPoint along radian for length units and stores its far end into
        // endPoint for the rest of the class. It then draws ticks every tenth of a unit and
        // whole-number labels. For the long edge at angle (isCalibrationDown true) and the short
        // edge at angle+π/2 (false), the ticks point into the triangle.
        float startX = startPoint.x;
        float startY = startPoint.y;

        float stopX = (float) (startX + config.getUnit() * length * Math.cos(radian));
        float stopY = (float) (startY + config.getUnit() * length * Math.sin(radian));

        endPoint.set(stopX, stopY);

        canvas.drawLine(startX, startY, stopX, stopY, config.getmPaint());

        // Ticks cover whole units 0 to max−1, plus a closing tick at max, where max is the length
        // minus one, truncated. 8.66 gives 7 and 5 gives 4; lengths under 2 give no ticks.
        int max = (int) (length - 1.0f);
        for(int i = 0; i < max; i++){
            for(int j = 0; j < 10; j++){
                float midStartX = (float) (startX + (i + j*0.1) * config.getUnit() * Math.cos(radian));
                float midStartY = (float) (startY + (i + j*0.1) * config.getUnit() * Math.sin(radian));

                float txtRelationStartX, txtRelationStartY;
                float midStopX, midStopY;
                float txtStartX, txtStartY;
                // Whole-unit tick: half a unit long, with its label three quarters of a unit in
                // and nudged 0.05 unit along the edge. Labels start at 1 because 0 is the corner.
                if(j==0){
                    if (isCalibrationDown) {
                        txtRelationStartX = (float) (startX + (i - 0.05) * config.getUnit() * Math.cos(radian));
                        txtRelationStartY = (float) (startY + (i - 0.05) * config.getUnit() * Math.sin(radian));
                        midStopX = (float) (midStartX - config.getUnit() * Math.sin(radian) / 2.0);
                        midStopY = (float) (midStartY + config.getUnit() * Math.cos(radian) / 2.0);
                        txtStartX = (float) (txtRelationStartX - config.getUnit() * Math.sin(radian) * 3.0 / 4.0);
                        txtStartY = (float) (txtRelationStartY + config.getUnit() * Math.cos(radian) * 3.0 / 4.0);
                    }else{
                        txtRelationStartX = (float) (startX + (i+0.05) * config.getUnit() * Math.cos(radian));
                        txtRelationStartY = (float) (startY + (i+0.05) * config.getUnit() * Math.sin(radian));
                        midStopX = (float) (midStartX + config.getUnit() * Math.sin(radian) / 2.0);
                        midStopY = (float) (midStartY - config.getUnit() * Math.cos(radian) / 2.0);
                        txtStartX = (float) (txtRelationStartX + config.getUnit() * Math.sin(radian) * 3.0 / 4.0);
                        txtStartY = (float) (txtRelationStartY - config.getUnit() * Math.cos(radian) * 3.0 / 4.0);
                    }

                    //数字
                    if (i >= 1) {
                        canvas.save();
                        // The text is turned to follow the edge, by the angle on the long edge and
                        // by angle−90° on the short one, around the label's own anchor.
                        canvas.rotate(isCalibrationDown ? (float)config.getAngle() : (float) (config.getAngle() - 90), txtStartX, txtStartY);
                        canvas.drawText("" + i, txtStartX, txtStartY, config.getmTxtPaint());
                        canvas.restore();
                    }
                }else{
                    // Minor ticks are 0.4 unit at the half and 0.25 unit elsewhere; in the first
                    // unit the first two are shortened to 0.1 and 0.2 unit.
                    if(isCalibrationDown){
                        if(i==0){
                            if (j == 1) {
                                midStopX = (float) (midStartX - config.getUnit() * Math.sin(radian) / 4.0 * 2.0 /5.0);
                                midStopY = (float) (midStartY  + config.getUnit() * Math.cos(radian) / 4.0 * 2.0 /5.0);
                            }else if(j==2){
                                midStopX = (float) (midStartX - config.getUnit() * Math.sin(radian) / 4.0 * 4.0 / 5.0);
                                midStopY = (float) (midStartY + config.getUnit() * Math.cos(radian) / 4.0 * 4.0 /5.0);
                            }else{
                                if (j == 5) {
                                    midStopX = (float) (midStartX - config.getUnit() * Math.sin(radian)*2.0 / 5.0);
                                    midStopY = (float) (midStartY + config.getUnit() * Math.cos(radian)*2.0 / 5.0);
                                }else{
                                    midStopX = (float) (midStartX - config.getUnit() * Math.sin(radian) / 4f);
                                    midStopY = (float) (midStartY + config.getUnit() * Math.cos(radian) / 4f);
                                }
                            }
                        }else{
                            if (j == 5) {
                                midStopX = (float) (midStartX - config.getUnit() * Math.sin(radian)*2.0 / 5.0);
                                midStopY = (float) (midStartY + config.getUnit() * Math.cos(radian)*2.0 / 5.0);
                            }else{
                                midStopX = (float) (midStartX - config.getUnit() * Math.sin(radian) / 4f);
                                midStopY = (float) (midStartY + config.getUnit() * Math.cos(radian) / 4f);
                            }
                        }
                    }else {
                        if(i==0){
                            if (j == 1) {
                                midStopX = (float) (midStartX + config.getUnit() * Math.sin(radian) / 4.0 * 2.0 /5.0);
                                midStopY = (float) (midStartY  - config.getUnit() * Math.cos(radian) / 4.0 * 2.0 /5.0);
                            }else if(j==2){
                                midStopX = (float) (midStartX + config.getUnit() * Math.sin(radian) / 4.0 * 4.0 / 5.0);
                                midStopY = (float) (midStartY - config.getUnit() * Math.cos(radian) / 4.0 * 4.0 /5.0);
                            }else{
                                if (j == 5) {
                                    midStopX = (float) (midStartX + config.getUnit() * Math.sin(radian)*2.0 / 5.0);
                                    midStopY = (float) (midStartY - config.getUnit() * Math.cos(radian)*2.0 /5.0);
                                }else{
                                    midStopX = (float) (midStartX + config.getUnit() * Math.sin(radian) / 4f);
                                    midStopY = (float) (midStartY - config.getUnit() * Math.cos(radian) / 4f);
                                }
                            }
                        }else{
                            if (j == 5) {
                                midStopX = (float) (midStartX + config.getUnit() * Math.sin(radian)*2.0 / 5.0);
                                midStopY = (float) (midStartY - config.getUnit() * Math.cos(radian)*2.0 / 5.0);
                            }else{
                                midStopX = (float) (midStartX + config.getUnit() * Math.sin(radian) / 4f);
                                midStopY = (float) (midStartY - config.getUnit() * Math.cos(radian) / 4f);
                            }
                        }
                    }
                }

                //刻度线
                if (i == 0 && j == 0) {
                } else {
                    // The tick at the corner itself (i and j both 0) is skipped.
                    canvas.drawLine(midStartX, midStartY, midStopX, midStopY, config.getCalibrationPaint());
                }
                // After the last tenth, a whole-unit tick closes the graduated range at max.
                if (i == max - 1 && j == 9) {
                    midStartX = (float) (startX + ( i+1) * config.getUnit() * Math.cos(radian));
                    midStartY = (float) (startY + (i+1) * config.getUnit() * Math.sin(radian));
                    if (isCalibrationDown) {
                        txtRelationStartX = (float) (startX + (max - 0.1) * config.getUnit() * Math.cos(radian));
                        txtRelationStartY = (float) (startY + (max - 0.1) * config.getUnit() * Math.sin(radian));
                        midStopX = (float) (midStartX - config.getUnit() * Math.sin(radian) / 2.0);
                        midStopY = (float) (midStartY + config.getUnit() * Math.cos(radian) / 2.0);
                        txtStartX = (float) (txtRelationStartX - config.getUnit() * Math.sin(radian) * 3.0 / 4.0);
                        txtStartY = (float) (txtRelationStartY + config.getUnit() * Math.cos(radian) * 3.0 / 4.0);
                    }else{
                        txtRelationStartX = (float) (startX + (max+0.05) * config.getUnit() * Math.cos(radian));
                        txtRelationStartY = (float) (startY + (max+0.05) * config.getUnit() * Math.sin(radian));
                        midStopX = (float) (midStartX + config.getUnit() * Math.sin(radian) / 2.0);
                        midStopY = (float) (midStartY - config.getUnit() * Math.cos(radian) / 2.0);
                        txtStartX = (float) (txtRelationStartX + config.getUnit() * Math.sin(radian) * 3.0 / 4.0);
                        txtStartY = (float) (txtRelationStartY - config.getUnit() * Math.cos(radian) * 3.0 / 4.0);
                    }
                    canvas.drawLine(midStartX, midStartY, midStopX, midStopY, config.getCalibrationPaint());

                    //长度
                    if (config.getUnit() * length - max * config.getUnit() < 1.4f * config.getUnit()) {
                        // The label max is drawn only when at least 1.4 units of edge remain past
                        // it. 8.66 − 7 = 1.66 prints "7", while 5 − 4 = 1.0 leaves the 4 tick
                        // unlabelled. This is the last iteration, so returning here skips only
                        // that label.
                        return;
                    }
                    canvas.save();
                    canvas.rotate(isCalibrationDown ? (float)config.getAngle() : (float) (config.getAngle() - 90), txtStartX, txtStartY);
                    canvas.drawText("" + max, txtStartX, txtStartY, config.getmTxtPaint());
                    canvas.restore();
                }
            }
        }

    }

    private void drawBevelSide(Canvas canvas){
        // Joins the two far vertices, so it must run after both drawSide calls.
        canvas.drawLine(mLongPoint.x, mLongPoint.y, mShortPoint.x, mShortPoint.y, mPaint);
    }


    /**
     * 绘制关闭按钮
     * @param canvas
     * @param config
     */
    private void drawCloseBtn(Canvas canvas, Config config) {

        //求得关闭btn的左上角点
        float r = (float) ((config.getUnit() * (float) 3.0f / 2.0f) / Math.sin(Math.PI / 4));
        // r = 1.5 units / sin45° puts the button centre 1.5 units from each leg. Subtracting half
        // a unit turns that centre into the bitmap's top-left corner.
        float btnX = mStartPoint.x + (float) (r * Math.cos(angle2Radian(config.getAngle()) + Math.PI / 4)) - config.getUnit() / 2;
        float btnY = mStartPoint.y + (float) (r * Math.sin(angle2Radian(config.getAngle()) + Math.PI / 4)) - config.getUnit() / 2;

        //存储close区域
        if (closeRect == null) {
            closeRect = new Rect();
        }
        // The rect covers the one-unit bitmap in unrotated pixel coordinates and is then passed to
        // setCloseButton.
        closeRect.set((int) btnX, (int) btnY, (int) (config.getUnit() + btnX), (int) (config.getUnit() + btnY));
        setCloseButton(closeRect);

        canvas.drawBitmap(cloleBitmap, btnX, btnY, null);

    }

    /**
     * 绘制旋转按钮
     * @param canvas
     * @param config
     */
    private void drawRotateBtn(Canvas canvas, Config config) {
        float x = config.getUnit() * (float) 3.f / 2.f;
        float y;
        if (shortSideLength >= 8) {
            // The rotate button centre sits 1.5 units from the short leg and short−2.5 units along
            // it; short 5 puts it at (1.5, 2.5) units. atan and the hypotenuse turn those local
            // coordinates into an angle and radius from the long direction.
            y = (shortSideLength - 2.5f) * config.getUnit();
        } else {
            y = (shortSideLength - 2.5f) * config.getUnit();
        }
        double offsetRadian = Math.atan(y / x);
        double temp = Math.pow(x, 2) + Math.pow(y, 2);
        float r = (float) Math.sqrt(temp);
        float btnX = mStartPoint.x + (float) (r * Math.cos(angle2Radian(config.getAngle()) + offsetRadian)) - config.getUnit() / 2;
        float btnY = mStartPoint.y + (float) (r * Math.sin(angle2Radian(config.getAngle()) + offsetRadian)) - config.getUnit() / 2;

        //存储rotate区域
        if (rotateRect == null) {
            rotateRect = new Rect();
        }

        rotateRect.set((int) btnX, (int) btnY, (int) (config.getUnit() + btnX), (int) (config.getUnit() + btnY));
        setRotateButton(rotateRect);

        canvas.drawBitmap(rotateBitmap, btnX, btnY, null);

        // offsetAngle_rotate is computed once, on the first draw, from getAngle with
        // integer-truncated points. After that, only endOperation refreshes it.
        if (offsetAngle_rotate < 0.0f) {
            offsetAngle_rotate = getAngle(new Point((int) mStartPoint.x, (int) mStartPoint.y), new Point((int) mLongPoint.x, (int) mLongPoint.y), new Point(rotateRect.centerX(), rotateRect.centerY()));
        }
    }


    /**
     * 绘制拉伸按钮
     */
    private void drawExtendBtn(Canvas canvas, Config config) {

        // The extend button centre is x along the long leg and 1.5 units from it. In isosceles
        // mode x is short−2.5 units. In the 1.732 shape it is short units when short ≤ 6, and
        // long−4 units otherwise, including non-integer sizes between 6 and 8. Short 5 gives 5
        // units; short 8 gives about 9.86.
        float x = (longSideLength - 4) * config.getUnit();
        if (isIsosceles) {
            if (shortSideLength >= 8) {
                x = (shortSideLength - 2.5f) * config.getUnit();
            } else {
                x = (shortSideLength - 2.5f) * config.getUnit();
            }
        } else {
            if (shortSideLength >= 8) {
                x = (longSideLength - 4) * config.getUnit();
            } else if (shortSideLength == 7) {
                x = (longSideLength - 4) * config.getUnit();
            } else if (shortSideLength <= 6) {
                x = shortSideLength * config.getUnit();
            }
        }
        float y = config.getUnit() * 3.f / 2.f;
        double offsetRadian = Math.atan(y / x);
        double temp = Math.pow(x, 2) + Math.pow(y, 2);
        float r = (float) Math.sqrt(temp);
        float btnX = mStartPoint.x + (float) (r * Math.cos(angle2Radian(config.getAngle()) + offsetRadian)) - config.getUnit() / 2;
        float btnY = mStartPoint.y + (float) (r * Math.sin(angle2Radian(config.getAngle()) + offsetRadian)) - config.getUnit() / 2;

        //存储extend区域
        if (extendRect == null) {
            extendRect = new Rect();
        }
        extendRect.set((int) btnX, (int) btnY, (int) (config.getUnit() + btnX), (int) (config.getUnit() + btnY));
        setExtendButton(extendRect);

        canvas.save();
        // canvas.setMatrix replaces the canvas's current matrix with this rotation about the
        // button centre, so the icon turns with the ruler. restore brings back the previous
        // matrix.
        matrix.setRotate((float) config.getAngle(), extendRect.centerX(), extendRect.centerY());
        canvas.setMatrix(matrix);

        canvas.drawBitmap(extendBitmap, btnX, btnY, null);
        canvas.restore();
    }


    /**
     * Reused for the extend icon rotation on every draw.
     */
    private Matrix matrix = new Matrix();

    @Override
    protected void endOperation() {
        // Refreshes the rotate button's cached angle after a gesture. It needs rotateRect, which
        // exists only after the first onDraw.
        offsetAngle_rotate = getAngle(new Point((int) mStartPoint.x, (int) mStartPoint.y), new Point((int) mLongPoint.x, (int) mLongPoint.y), new Point(rotateRect.centerX(), rotateRect.centerY()));
    }


    @Override
    public PointF getCenter() {
        // Returns the same PointF every time, refilled from the vertex, so a caller holding it
        // sees later moves.
        center.set(mStartPoint.x, mStartPoint.y);
        return center;
    }

    @Override
    public void extendHandler(PointF start, PointF end) {
        curOperation = OperationType.EXTEND;
        //起始向量
        PointF vector1 = new PointF(end.x - start.x, end.y - start.y);
        //尺子方向向量
        PointF vector2 = new PointF(mLongPoint.x - mStartPoint.x, mLongPoint.y - mStartPoint.y);
        // These feed the cosine of the angle between the drag and the long leg. A zero-length drag
        // gives 0/0 = NaN, every comparison below then fails, and nothing changes. The size
        // changes only when the drag is within 30° of the long direction, either way.
        double dist_start_end = getDistance(start, end);
        double dist_center_long = getDistance(mStartPoint, mLongPoint);
        //计算夹角
        float cosAngle = (float) (vector1.x * vector2.x + vector1.y * vector2.y) / (float) (dist_start_end * dist_center_long);
        //夹角小于30度或大于150度才会拉长
        if (cosAngle > Math.cos(Math.PI / 6) || cosAngle < (Math.cos(Math.PI / 6 * 5))) {
            PointF startPoint = new PointF(mStartPoint.x, mStartPoint.y);
            // off is the end point's distance from the vertex times the cosine of
            // getAngleForRadius(vertex, end, long end): an offset along the long direction in
            // pixels.
            double off = getDistance(new PointF(mStartPoint.x, mStartPoint.y), end) * Math.cos(getAngleForRadius(startPoint, end, new PointF(mLongPoint.x, mLongPoint.y)));
            // The new short leg is off/conver/unit + 2.5. For example, off 866 px at unit 100
            // gives 866/1.732/100 + 2.5 = 7.5, inside 5..13, so the long leg becomes 12.99. In
            // isosceles mode conver is 1, so off 800 gives 10.5, checked against 6..23.
            // Out-of-range values leave the size unchanged.
            if (!isIsosceles) {
                //off的单位是px，根据长度算：off/(conver*unit)+2.5
                double offsetLength = off / conver / mConfig.getUnit() + 2.5f;
                if (offsetLength < minLength || offsetLength > maxLength)
                    return;

                setShortSideLength((float) offsetLength);
            } else {
                double offsetLength = off / conver / mConfig.getUnit() + 2.5f;
                if (offsetLength < minIsoscelesLength || offsetLength > maxIsoscelesLength)
                    return;

                setShortSideLength((float) offsetLength);
            }
        }
    }

    /**
     * Short-leg length in units, the value extendHandler sets.
     */
    public float getSize() {
        return shortSideLength;
    }


    /**
     * 得到短边的长度，单位px
     * @return
     */
    public float getShortLengthWithPx() {
        return shortSideLength * mConfig.getUnit();
    }

    /**
     * 旋转
     * @param start
     * @param end
     * @param angle
     * @param isOffsetAngle 角度是否需要减去旋转按钮的偏移角度
     * @param isStartSide
     */
    @Override
    public void rotateHandler(PointF start, PointF end, float angle, boolean isOffsetAngle, boolean isStartSide) {
        curOperation = OperationType.ROTATE;
        // Logs the cached button offset and the raw angle before any adjustment.
        debug(this, offsetAngle_rotate, angle);
        LogUtils.d("当前三角板 Up Setsquare angle=" + angle + ";offsetAngle_rotate=" + offsetAngle_rotate + "开始旋转了！");
        if (isOffsetAngle) {
            // Subtracts the cached button offset, and the int cast truncates toward zero: 57.8 −
            // 20.3 = 37.5 becomes 37.
            angle = (int) (angle - offsetAngle_rotate);
        }
        LogUtils.d("当前三角板 Up Setsquare angle=" + angle);

        // isStartSide shifts the angle by −90°, and roate then stores the result as the absolute
        // angle.
        roate(isStartSide ? angle - 90f : angle);
        postInvalidate();
    }

    @Override
    public void closeHandler() {
        // Closing removes the view only when its parent is a ViewGroup; otherwise nothing happens.
        ViewParent parent = getParent();
        if (parent != null) {
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }
        }
    }

    @Override
    public void moveHandler(PointF start, PointF end) {
        System.out.println("moveHandler " + this + "   " + start + end);
        curOperation = OperationType.MOVE;

        //移动三角板实现原理：经过offset对mStartPoint进行偏移，再调用move()函数
        float x = mStartPoint.x + end.x - start.x;
        float y = mStartPoint.y + end.y - start.y;

        // The delta end−start is added to the current vertex. Each call must therefore carry only
        // the movement since the previous call; a total since touch-down would be added again
        // every time.
        move(x, y);

        //更新view
        updateView();
    }

    @Override
    public boolean isEnableActive(PointF p) {
        // The ruler is active only inside the triangle and away from every edge line, so touches
        // near an edge go to drawing instead of moving.
        return justPointInTriangle(p) && isMovable(p);
    }

    /**
     * 判断当前触摸点是否在当前三角板上
     * @param point
     */
    private boolean justPointInTriangle(PointF point) {

        // Uses the same sign test as justPointInArea, over three edges. Edges count as inside,
        // null is outside, and the vertices are those from the last onDraw.
        if (point != null) {
            float value1 = (point.x - mStartPoint.x) * (mShortPoint.y - mStartPoint.y) - (mShortPoint.x - mStartPoint.x) * (point.y - mStartPoint.y);
            float value2 = (point.x - mShortPoint.x) * (mLongPoint.y - mShortPoint.y) - (mLongPoint.x - mShortPoint.x) * (point.y - mShortPoint.y);
            float value3 = (point.x - mLongPoint.x) * (mStartPoint.y - mLongPoint.y) - (mStartPoint.x - mLongPoint.x) * (point.y - mLongPoint.y);
            if ((value1 >= 0 && value2 >= 0 && value3 >= 0) || (value1 <= 0 && value2 <= 0 && value3 <= 0)) {
                return true;
            }
        }

        return false;
    }

    private boolean isMovable(PointF point) {

        //到三条边的距离
        double distance1 = onCalculationDistance(point, mStartPoint.x, mStartPoint.y, mShortPoint.x, mShortPoint.y);
        // Distances are to the edges' infinite lines, not to the segments. Being within
        // min_distance of any of them counts as not movable.
        double distance2 = onCalculationDistance(point, mStartPoint.x, mStartPoint.y, mLongPoint.x, mLongPoint.y);
        double distance3 = onCalculationDistance(point, mShortPoint.x, mShortPoint.y, mLongPoint.x, mLongPoint.y);


        // 离任一边太近（画线区域）时不可移动
        return !(getMinDistance(distance1, distance2, distance3) <= min_distance);
    }

    /**
     * Joins the non-null arguments with commas, drops the trailing comma, and logs under the
     * simple class name of context. When no argument is non-null, it logs the fixed message
     * instead.
     */
    public static void debug(Object context, Object... msg) {
        StringBuffer sb = new StringBuffer();
        for (Object obj : msg) {
            if (obj != null) {
                sb.append(obj.toString());
                sb.append(",");
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.lastIndexOf(","));
            Log.d(context.getClass().getSimpleName(), sb.toString());
        } else {
            Log.d(context.getClass().getSimpleName(), "没有内容");
        }
    }

    /**
     * Pair of endpoints for a committed stroke. toArray returns the stored objects themselves,
     * start first.
     */
    static class Line {
        PointF lineStart;
        PointF LineEnd;

        public Line(PointF lineStart, PointF lineEnd) {
            this.lineStart = lineStart;
            LineEnd = lineEnd;
        }

        PointF getLineStart() {
            return lineStart;
        }

        PointF getLineEnd() {
            return LineEnd;
        }

        public PointF[] toArray() {
            PointF[] arr = new PointF[]{lineStart, LineEnd};
            return arr;
        }
    }


    /**
     * 获取底边长的特定坐标点
     * @param cm 距离原点cm数
     */
    public PointF getLongSidePoint(int cm) {
        // Point cm units from the vertex along the long direction. There is no bound check, so
        // values past the leg or below zero lie off the edge.
        PointF longP = new PointF(0, 0);

        //长边方向的弧度
        double radian = angle2Radian(mConfig.getAngle());
        float longSizeX = (float) (mStartPoint.x + cm * mConfig.getUnit() * Math.cos(radian));
        float longSizeY = (float) (mStartPoint.y + cm * mConfig.getUnit() * Math.sin(radian));
        longP.set(longSizeX, longSizeY);

        return longP;
    }

    /**
     * 获取短边上的特定坐标点
     * @param cm 距离原点cm数
     */
    public PointF getStartSidePoint(int cm) {
        // The same construction along the short direction, angle+π/2.
        PointF longP = new PointF(0, 0);

        //短边方向的弧度
        double radian = angle2Radian(mConfig.getAngle()) + Math.PI / 2;
        float longSizeX = (float) (mStartPoint.x + cm * mConfig.getUnit() * Math.cos(radian));
        float longSizeY = (float) (mStartPoint.y + cm * mConfig.getUnit() * Math.sin(radian));
        longP.set(longSizeX, longSizeY);

        return longP;
    }


    /**
     * Inner (non-static) class, so getUnit can call the enclosing view's getContext().
     */
    class Config {
        private int unit = 100;
        /**
         * 放置角度
         */
        private double angle = 0;

        public Config() {
        }

        /**
         * Sets every field at once. The no-argument form keeps unit 100 and angle 0 and leaves the
         * paints for the setters.
         */
        public Config(int unit, double angle, Paint mPaint, Paint calibrationPaint, Paint mTxtPaint) {
            this.unit = unit;
            this.angle = angle;
            this.mPaint = mPaint;
            this.calibrationPaint = calibrationPaint;
            this.mTxtPaint = mTxtPaint;
        }

        public float getUnit() {
            // Pixel size of one ruler unit: the raw 100 scaled by DeviceUtil.getScale, read fresh
            // on every call.
            return unit * DeviceUtil.getScale(getContext());
        }

        public void setUnit(int unit) {
            this.unit = unit;
        }

        /**
         * Degrees. Canvas.rotate and the degree offsets added before angle2Radian both treat it
         * that way.
         */
        public double getAngle() {
            return angle;
        }

        public void setAngle(double angle) {
            this.angle = angle;
        }

        private Paint mPaint;

        public Paint getmPaint() {
            return mPaint;
        }

        public void setmPaint(Paint mPaint) {
            this.mPaint = mPaint;
        }


        private Paint calibrationPaint;

        public Paint getCalibrationPaint() {
            return calibrationPaint;
        }

        public void setCalibrationPaint(Paint calibrationPaint) {
            this.calibrationPaint = calibrationPaint;
        }

        private Paint mTxtPaint;

        public Paint getmTxtPaint() {
            return mTxtPaint;
        }

        public void setmTxtPaint(Paint mTxtPaint) {
            this.mTxtPaint = mTxtPaint;
        }
    }

    /**
     * A and B form the edge's unit normal and C its offset, so A·x + B·y + C is the signed
     * distance, and the division by sqrt(A²+B²) is a division by 1. For the edge (0,0)→(10,0): A =
     * 0, B = 1, C = 0, so point (3,4) gives 4. Equal endpoints give NaN, which makes any ≤
     * comparison on the result false.
     */
    private double onCalculationDistance(PointF point, float startX, float startY, float endX, float endY) {
        double A = (startY - endY) / Math.sqrt(Math.pow(startY - endY, 2) + Math.pow(startX - endX, 2));
        double B = (endX - startX) / Math.sqrt(Math.pow(startY - endY, 2) + Math.pow(startX - endX, 2));
        double C = (startX * endY - endX * startY) / Math.sqrt(Math.pow(startY - endY, 2) + Math.pow(startX - endX, 2));

        // 点到直线的距离
        double distance = Math.abs(point.x * A + point.y * B + C) / Math.sqrt(Math.pow(A, 2) + Math.pow(B, 2));
        return distance;
    }


    /**
     * Smallest of the three; Math.min returns NaN if any argument is NaN.
     */
    public double getMinDistance(double a, double b, double c) {
        return Math.min(Math.min(a, b), c);
    }
}
