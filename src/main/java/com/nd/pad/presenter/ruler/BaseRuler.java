/*
 * Base FrameLayout for ruler tools that turns one-finger gestures into string messages sent
 * through RulerTypes.sendMessage with the current presenter. onTouchEvent claims a gesture on
 * ACTION_DOWN only when the point hits an active area or a drawable edge, then passes DOWN, MOVE
 * and UP to onTouchEventTask. During MOVE the rotate, extend, move and draw handlers are called,
 * and UP sends one message for the gesture: close, rotate, extend, move, drawArc or draw. The
 * button rectangles and the gesture state (start, oldStart, end, currentBtn, flags) are shared
 * across these calls and are reset at the end of UP or on CANCEL. The remaining methods are angle
 * and distance helpers and the logic that raises the canvas.
 */
package com.nd.pad.presenter.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.nd.pad.presenter.ruler.entity.RulerTypes;
import com.nd.pad.presenter.ruler.utils.LogUtils;

import java.util.Hashtable;
import java.util.Map;

/**
 * @Description: The base file of ruler class.
 */
public abstract class BaseRuler extends FrameLayout implements IRuler {

    /** 上下文MVP引擎 **/
    protected RulerPresenter presenter;

    /**
     * 当前组件的按钮集合: close,rotate,extend
     */
    protected Map<String, Rect> buttons = new Hashtable<String, Rect>();
    /**
     * 当前选中的按钮: close,rotate,extend
     */
    private String currentBtnKey = null;
    /**
     * Set together with currentBtnKey when DOWN lands inside a registered button; UP and CANCEL
     * clear both.
     */
    private Rect currentBtn = null;

    /**
     * 旋转的中心点
     */
    private PointF center = null;
    /**
     * 旋转的角度
     */
    private float startAngle = 0f;
    /**
     * During MOVE this is recomputed from center to the finger. On UP, Setsquare and Compasses
     * replace it with their own angle truncated to int, and the value is then sent in the rotate
     * message.
     */
    private float endAngle = 0f;
    /**
     * The ruler that accepted the last ACTION_DOWN. MOVE and UP are forwarded only while it is
     * set, and UP or CANCEL clears it.
     */
    private BaseRuler baseRuler;

    /**
     * ontouch 的事件,可用于获取工具类型
     */
    private int toolType;

    /**
     * 是否允许移动
     */
    protected boolean isEnableOperate = false;
    /**
     * 下笔标志
     */
    protected boolean isEnableDraw = false;

    /**
     * 手势接收
     */
    protected boolean isHandleTouch = false;

    /**
     * 临时变量，关键坐标点
     */
    private PointF start, oldStart, end;

    /**
     * 画布焦点状态
     */
    protected boolean isFocus = false;

    public RulerPresenter getPresenter() {
        return presenter;
    }

    /**
     * Every message this class sends carries this presenter, and the field starts null, so set it
     * before touches arrive.
     */
    public void setPresenter(RulerPresenter presenter) {
        this.presenter = presenter;
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setIsFocus(boolean isFocus) {
        this.isFocus = isFocus;
    }

    public BaseRuler(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; clearing this flag lets subclasses paint in onDraw.
        setWillNotDraw(false);
    }

    public BaseRuler(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BaseRuler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public Rect setCloseButton(Rect r) {
        // The keys "close", "rotate" and "extend" are matched as strings on DOWN and UP.
        // Registering a key again replaces its rectangle, and Hashtable throws
        // NullPointerException on a null value.
        buttons.put("close", r);
        return r;
    }

    @Override
    public Rect setRotateButton(Rect r) {
        buttons.put("rotate", r);
        return r;
    }

    @Override
    public Rect setExtendButton(Rect r) {
        buttons.put("extend", r);
        return r;
    }

    /**
     * Reset to false at the start of each event, so an event that is not forwarded reports
     * unhandled.
     */
    private boolean touchState = false;

    /**
     * 下笔、移动、收笔
     */
    public boolean onTouchEvent(MotionEvent event) {

        touchState = false;
        // 只取第一个触点
        toolType = event.getToolType(0);
        // Truncated to int for the DOWN hit test; onTouchEventTask reads the float coordinates
        // again.
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        // getAction() keeps the pointer index bits, so secondary-pointer events match no case and
        // return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PointF point = new PointF(touchX, touchY);
                // Returning false on DOWN tells Android not to deliver the rest of that gesture,
                // so taps outside these areas pass through to views below.
                if(isEnableDrawLine(point) || isEnableActive(point)) {
                    baseRuler = BaseRuler.this;
                    touchState = baseRuler.onTouchEventTask(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(baseRuler != null) {
                    touchState = baseRuler.onTouchEventTask(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(baseRuler != null) {
                    touchState = baseRuler.onTouchEventTask(event);
                }
                // Cleared after UP so that a stray MOVE with no new claimed DOWN is ignored.
                baseRuler = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL drops the gesture without sending any message and without calling
                // endOperation.
                currentBtn = null;
                currentBtnKey = null;
                start = null;
                end = null;
                isEnableOperate = false;
                isEnableDraw = false;
                baseRuler = null;
                break;
        }
        return touchState;
    }

    /**
     * Returns isHandleTouch. This class never sets it back to false, so once any gesture has been
     * taken the method reports true.
     */
    public boolean onTouchEventTask(MotionEvent event) {

        float touchX = event.getX();
        float touchY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // start and oldStart both begin at the DOWN point. start may advance during moves,
                // while oldStart keeps the origin for the move and rotate messages.
                if (start == null) {
                    start = new PointF(touchX, touchY);
                    oldStart = new PointF(touchX, touchY);
                } else {
                    start.x = touchX;
                    start.y = touchY;
                    oldStart.x = touchX;
                    oldStart.y = touchY;
                }

                // The active area is tested before the drawable edge, so a point inside both
                // starts an operation rather than a stroke.
                if (isEnableActive(start)) {
                    // If button rectangles overlap, the key iterated last wins, and Hashtable
                    // iteration order is not specified.
                    for (String key : buttons.keySet()) {
                        if (buttons.get(key).contains((int) touchX, (int) touchY)) {
                            currentBtn = buttons.get(key);
                            currentBtnKey = key;
                        }
                    }

                    //如果是关闭按钮，则不提层
                    if (currentBtnKey != null && currentBtnKey.equals("close")) {
                        LogUtils.d(BaseData.RULER_INFO_TAG + "用户点击关闭按钮，或者不需要提层", true);
                    } else {
                        LogUtils.d(BaseData.RULER_INFO_TAG + "===action down 发送提层消息===");
                        sendCanvasActiveTop(BaseRuler.this);
                    }

                    //开启旋转检测
                    center = getCenter();
                    if (center != null) {
                        startAngle = getAngleByUptime(center, start);
                        SorptionManager.getInstance().setPointDataList(null);
                        SorptionManager.getInstance().setLineDataList(null); //reset
                        String param = "'action1':'points'";
                        RulerTypes.sendMessage(presenter, BaseRuler.this, "CanvasPoints", param);
                        LogUtils.d(BaseData.RULER_INFO_TAG + "开始发送获取画布顶点消息", true);
                    }

                    // Set for any DOWN in the active area, including one on a button; UP checks
                    // the button before this flag.
                    isEnableOperate = true;
                    isHandleTouch = true;
                } else if (isEnableDrawLine(start)) {
                    //绘画功能，由尺类画笔工具提供
                    isEnableDraw = true;
                    isHandleTouch = true;
                }
                break;

            case MotionEvent.ACTION_UP:

                //检测是否需要吸附并且保存相应的点
                boolean isPointSorption = false;
                // On UP the ruler's peak point is tested for snapping. A snap moves the ruler
                // through setPointSorption, and for a Setsquare rotation it also triggers a
                // CanvasLines request below.
                rulerPeak = getRulerCurrentPeak();
                if(rulerPeak != null) {
                    LogUtils.d(BaseData.RULER_INFO_TAG + "当前三角板顶点的坐标x=" + rulerPeak.x + ";y=" + rulerPeak.y, true);
                    PointF p = getPointSorption(rulerPeak);
                    if (p != null) {
                        isPointSorption = true;
                        setPointSorption(p.x, p.y);
                        LogUtils.d(BaseData.RULER_INFO_TAG + "当前三角板需要吸附了", true);
                    }
                }


                //结束拖动
                if (end == null) {
                    // A tap with no MOVE leaves end null, so it falls back to start and the
                    // messages carry zero displacement.
                    end = new PointF(start.x, start.y);
                }

                // A pressed button takes priority over the move and draw branches.
                if (currentBtn != null && currentBtnKey != null) {
                    //if buttons.contains(p),then close the component and call js
                    if (currentBtn.contains((int) touchX, (int) touchY)) {
                        if (currentBtnKey.equals("close")) {
                            //关闭组件，向 ui层发送关闭消息
                            closeHandler();
                            RulerTypes.sendMessage(presenter, BaseRuler.this);
                        }
                    }

                    //adjust angles of per component
                    if (currentBtnKey.equals("rotate")) {
                        if (center != null) {
                            if (this instanceof Setsquare) {
                                LogUtils.d(BaseData.RULER_INFO_TAG + "当前三角板 Up endAngle=" + endAngle + "    isPointSorption=" + isPointSorption, true);
                                if(isPointSorption) {
                                    String param = "'action1':'lines', 'start':'" + center.x + "," + center.y + "'";
                                    RulerTypes.sendMessage(presenter, BaseRuler.this, "CanvasLines", param);

                                    LogUtils.d(BaseData.RULER_INFO_TAG + "开始发送线段吸附消息", true);
                                }
                                // The int cast truncates, so 45.7 becomes 45.0.
                                endAngle = (int) ((Setsquare) this).getAngle();
                            } else if (this instanceof Compasses) {
                                endAngle = (int) ((Compasses) this).getRoateAngle();
                            } else {
                                endAngle = getAngleByUptime(center, end);
                            }
                            // Messages are comma-separated single-quoted key/value pairs, with
                            // points written as "x,y".
                            String param = "'action1':'rotate', 'start':'" + oldStart.x + "," + oldStart.y + "', 'end':'" + end.x + "," + end.y + "', 'endAngle':'" + endAngle + "'";
                            RulerTypes.sendMessage(presenter, BaseRuler.this, param);
                        }
                    }

                    //adjust sizing of per component
                    if (currentBtnKey.equals("extend")) {
                        if (this instanceof Setsquare) {
                            // The size field comes from getSize for a Setsquare and from
                            // getOffAngle for Compasses; other rulers omit it.
                            String param = "'action1':'extend', 'start':'" + start.x + "," + start.y + "', 'end':'" + end.x + "," + end.y + "', 'size':'" + ((Setsquare) this).getSize() + "'";
                            RulerTypes.sendMessage(presenter, BaseRuler.this, param);
                        } else if (this instanceof Compasses) {
                            String param = "'action1':'extend', 'start':'" + start.x + "," + start.y + "', 'end':'" + end.x + "," + end.y + "', 'size':'" + ((Compasses) this).getOffAngle() + "'";
                            RulerTypes.sendMessage(presenter, BaseRuler.this, param);
                        } else {
                            String param = "'action1':'extend', 'start':'" + start.x + "," + start.y + "', 'end':'" + end.x + "," + end.y + "'";
                            RulerTypes.sendMessage(presenter, BaseRuler.this, param);
                        }
                    }
                } else if (isEnableOperate) {
                    // Compasses that are drawing send the arc geometry (rect, start, sweep and
                    // rotation angles) instead of a move.
                    if(this instanceof Compasses && ((Compasses)this).isDrawing()) {
                        //此处只对圆规执行旋转并且只允许圆规的笔绘制时做操作
                        Compasses compasses = (Compasses)this;
                        RectF rect = compasses.getArcRect();
                        String msg = "'action1':'drawArc', 'arcRect':'" + rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom + "', 'startAngle':'" + compasses.getStartRoateAngle() + "', 'sweepAngle':'" + compasses.getSweepAngle() + "', 'roateAngle':'" + compasses.getRoateAngle() + "'";
                        RulerTypes.sendMessage(presenter, BaseRuler.this, msg);
                    } else {
                        //move component
                        String msg = "'action1':'move', 'start':'" + oldStart.x + "," + oldStart.y + "', 'end':'" + end.x + "," + end.y + "'";
                        RulerTypes.sendMessage(presenter, BaseRuler.this, msg);
                    }
                } else if (isEnableDraw) {
                    //draw line | arc
                    PointF[] p = drawEndHandler(start, end);
                    if (p != null && p.length == 2) {
                        String param = "'action1':'draw', 'toolType':'" + toolType + "', 'start':'" + p[0].x + "," + p[0].y + "', 'end':'" + p[1].x + "," + p[1].y + "'";
                        RulerTypes.sendMessage(presenter, BaseRuler.this, param);
                    } else if (p == null && getClass().getSimpleName().equals("Protractor")) { //量角器没有返回线段时，以起点画一条长度为1的线
                        String param = "'action1':'draw', 'toolType':'" + toolType + "', 'start':'" + start.x + "," + start.y + "', 'end':'" + (start.x+1) + "," + start.y + "'";
                        RulerTypes.sendMessage(presenter, BaseRuler.this, param);
                    }
                    isEnableDraw = false;
                }

                // Runs before the reset below, while isEnableOperate still holds this gesture's
                // value.
                endOperation();
                //must init the variable
                currentBtn = null;
                currentBtnKey = null;

                // Nulling start makes the next DOWN allocate fresh start and oldStart points.
                start = null;
                end = null;

                isEnableOperate = false;
                isHandleTouch = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // A single end point is reused across moves instead of being allocated on every
                // event.
                if (end == null) {
                    end = new PointF(touchX, touchY);
                } else {
                    end.x = touchX;
                    end.y = touchY;
                }

                // For example, center (0,0) and finger (10,10) give an endAngle of 45.
                if (currentBtnKey == "rotate" && center != null) {
                    endAngle = getAngleByUptime(center, end);
                    rotateHandler(start, end, endAngle, true, false);
                } else if (currentBtnKey == "extend") {
                    // start stays at the DOWN point, so extendHandler receives the cumulative
                    // offset.
                    extendHandler(start, end);
                } else if (isEnableOperate) {
                    moveHandler(start, end);
                    // start advances to each MOVE point, so moveHandler gets only the delta:
                    // (10,10)→(15,12), then start becomes (15,12).
                    start = new PointF(end.x, end.y);
                } else if (isEnableDraw) {
                    // start is still the DOWN point here, so the line runs from there to the
                    // finger.
                    drawLineHandler(start, end);
                }
                break;
        }

        return isHandleTouch;
    }

    /** 当前的三角板最大顶点坐标 */
    private PointF rulerPeak = null;


    /**
     * 触摸结束操作
     */
    protected void endOperation() {
    }


    protected double getDistance(Point a, Point b) {
        // Euclidean distance: (0,0) and (3,4) give 5.
        double x = Math.pow(Math.abs(a.x - b.x) * 1.0, 2);
        double y = Math.pow(Math.abs(a.y - b.y) * 1.0, 2);
        return Math.sqrt(x + y);
    }

    protected double getDistance(PointF a, PointF b) {
        double x = Math.pow(Math.abs(a.x - b.x), 2);
        double y = Math.pow(Math.abs(a.y - b.y), 2);
        return Math.sqrt(x + y);
    }

    /**
     * Unsigned angle between the vectors center→a and center→b, found from the dot product and
     * acos and returned in degrees. The clamps absorb rounding just outside [-1,1]. For example,
     * center (0,0), a (1,0) and b (0,1) give 90. If a or b equals the center, the 0/0 yields NaN.
     */
    protected float getAngle(PointF center, PointF a, PointF b) {
        float x1 = a.x - center.x;
        float y1 = a.y - center.y;
        float x2 = b.x - center.x;
        float y2 = b.y - center.y;
        float cacb = x1 * x2 + y1 * y2;

        float disca = (float) getDistance(center, a);
        float discb = (float) getDistance(center, b);

        float cosValue = cacb / (disca * discb);
        cosValue = cosValue > 1 ? 1 : cosValue;
        cosValue = cosValue < -1 ? -1 : cosValue;

        // 返回[0,PI]之间的数，即0-180度
        float ang = (float) Math.acos(cosValue);
        float result = 180 * ang / (float) Math.PI;
        return result;
    }

    /**
     * Same calculation on integer points.
     */
    protected float getAngle(Point center, Point a, Point b) {
        float x1 = a.x - center.x;
        float y1 = a.y - center.y;
        float x2 = b.x - center.x;
        float y2 = b.y - center.y;
        float cacb = x1 * x2 + y1 * y2;

        float disca = (float) getDistance(new Point(center.x, center.y),
                new Point(a.x, a.y));
        float discb = (float) getDistance(new Point(center.x, center.y),
                new Point(b.x, b.y));

        float cosValue = cacb / (disca * discb);
        cosValue = cosValue > 1 ? 1 : cosValue;
        cosValue = cosValue < -1 ? -1 : cosValue;

        // 返回[0,PI]之间的数，即0-180度
        float ang = (float) Math.acos(cosValue);
        float result = 180 * ang / (float) Math.PI;
        return result;
    }

    /**
     * Same as getAngle(center, a, b) but returns radians in [0, π] without converting to degrees.
     */
    protected float getAngleForRadius(PointF center, PointF a, PointF b) {
        float x1 = a.x - center.x;
        float y1 = a.y - center.y;
        float x2 = b.x - center.x;
        float y2 = b.y - center.y;
        float cacb = x1 * x2 + y1 * y2;

        float disca = (float) getDistance(new PointF(center.x, center.y),
                new PointF(a.x, a.y));
        float discb = (float) getDistance(new PointF(center.x, center.y),
                new PointF(b.x, b.y));

        float cosValue = cacb / (disca * discb);
        cosValue = cosValue > 1 ? 1 : cosValue;
        cosValue = cosValue < -1 ? -1 : cosValue;

        float ang = (float) Math.acos(cosValue);
        return ang;
    }

    /**
     * Degrees to radians: 180 becomes π.
     */
    protected double angle2Radian(double ang) {
        double r = Math.PI * ang / 180;
        return r;
    }

    /**
     * Angle in degrees, from 0 to 90, between segment ab and the horizontal, taken as
     * asin(|dy|/distance). For example, (0,0) and (3,4) give asin(0.8) ≈ 53.13. Coinciding points
     * give distance 0 and NaN.
     */
    protected float getAngle(PointF a, PointF b) {
        double z = getDistance(a, b);
        double cos = Math.abs(a.y - b.y) / z;
        double radina = Math.asin(cos); //asin返回角度范围：-PI/2 到PI/2
        double angle = 180.0 / (Math.PI / radina);
        return (float) angle;
    }

    /**
     * 根据两点的相对位置，把夹角换算为0-360度的角度
     *
     * @param a 平移之前的点
     * @param b 平移之后的点
     */
    public float getAngleByUptime(PointF a, PointF b) {
        // Maps the 0–90 angle onto 0–360 by quadrant, with y growing downward as on screen. From
        // a=(0,0): b=(10,10) gives 45, b=(-10,10) gives 135, b=(-10,-10) gives 225, and b=(10,-10)
        // gives 315.
        float angle = getAngle(a, b);
        if (a.x < b.x && a.y <= b.y) {
        } else if (a.x >= b.x && a.y < b.y) {
            angle = 180 - angle;
        } else if (a.x > b.x && a.y >= b.y) {
            angle = 180 + angle;
        } else {
            // 其余情况：a.x < b.x && a.y > b.y
            angle = 360 - angle;
        }
        return angle;
    }

    /**
     * Uses the measured size, so it is meaningful only after layout measuring. Integer division
     * rounds down: 301×200 gives (150,100).
     */
    public Point getCenterPoint() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int cx = width / 2;
        int cy = height / 2;
        Point point = new Point(cx, cy);
        return point;
    }

    /**
     * 画布初始化完成，发送创建工具指令
     *
     */
    public void sendCreateRuler(BaseRuler ruler) {
        // Asks the other side to create the ruler on the canvas named by RULER_CANVAS_ID.
        String createRulerParam = "'action1':'createRuler', 'ruler_canvas_id':'" + BaseData.RULER_CANVAS_ID + "'";
        RulerTypes.sendMessage(presenter, ruler, BaseData.CREATE_RULER_EVENT_NAME, createRulerParam);
    }

    /**
     * 尺类画布提层
     */
    protected void sendCanvasActiveTop(BaseRuler ruler) {
        // The parent must be a ViewGroup. Its last child draws on top, so a message is sent only
        // when this ruler is not last: with 3 children, index 1 sends and index 2 does not.
        ViewGroup parent = (ViewGroup)ruler.getParent();
        int viewStratum = parent.indexOfChild(ruler);
        int viewCount = parent.getChildCount();
        if(viewCount > 1 && viewStratum != viewCount - 1) {

            LogUtils.d(BaseData.RULER_INFO_TAG + "当前尺类不处于最高层，发送提层消息到H5");

            String activeTopParam = "'action1':'canvas_active_top', 'ruler_canvas_id':'" + BaseData.RULER_CANVAS_ID + "'";
            RulerTypes.sendMessage(presenter, ruler, BaseData.RULER_CANVAS_ACTIVE_TOP, activeTopParam);

        } else {
            LogUtils.d(BaseData.RULER_INFO_TAG + "当前的尺类已经是最高层，无需提层");
        }
    }

    /**
     * 尺类提层
     * @param ruler
     */
    public void rulerActiveTop(BaseRuler ruler) {
        LogUtils.d(BaseData.RULER_INFO_TAG + "===action down 发送提层消息,这里收到尺类需要提层的消息，开始提层(只有在尺类画布上会收到提层消息。)===");
        // bringToFront moves the view to the end of its parent's child list, which is the position
        // sendCanvasActiveTop treats as top.
        ruler.bringToFront();
    }
}
