/*
 * Draws a drawing compass as a custom view and turns touch gestures into moving it, spreading its
 * legs and sweeping an arc. Every onDraw first calls resetKeyPointPosition, which rebuilds the
 * unrotated part rectangles from center and then derives the screen-space pivot tip, pencil tip,
 * radius and button boxes. The handlers (isEnableActive, moveHandler, extendHandler,
 * rotateHandler) only change center, offAngle, roateAngle and sweepAngle and post a redraw.
 * isEnableActive must run before moveHandler because it sets pressOnRightLeg, and endOperation
 * ends the gesture by saving the reached angle and clearing the per-gesture state.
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
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.text.DecimalFormat;

// ///////////////////////////////////////////////////////////////////////////
// 工具: 圆规
// //////////////////////////////////////////////////////////////////////////
public class Compasses extends BaseRuler implements IRuler {
	private Bitmap closeBtn;
	private RectF closeBtnRect;
	private RectF compassHeaderRect;
	private RectF compassLeftRect;
	private RectF compassRightRect;
	private Bitmap compasses_header;
	private Bitmap compasses_left;
	private Bitmap compasses_right;
	private Bitmap extendBtn;
	private RectF extendBtnRect;
	private Paint mBitmapPaint;
	private Paint mBlackPaint;
	private Paint mBluePaint;
	private Paint mRedPaint;
	private Paint mTxtPaint;
	private Bitmap moveBtn;
	private RectF moveBtnRect;
	/**
	 * The real* rects are screen-space bounding boxes of the matching button rects after the same
	 * rotations used in drawing; isEnableActive hit-tests them, and they come from the previous
	 * resetKeyPointPosition call.
	 */
	private RectF realCloseBtnRect;
	private RectF realExtendBtnRect;
	private RectF realRotateBtnRect;
	private Bitmap rotateBtn;
	private RectF rotateBtnRect;
	private Path showRadiusPath;
	private Matrix transform;

	/**
	 * Pixels per centimetre for the radius label, scaled in init; at scale 1 a 250 px radius reads
	 * as 2.5cm.
	 */
	private int UNIT = 100;

	private int legLength = 0;
	private int leftLegWide = 0;
	private int rightLegWide = 0;
	private int headLength = 0;
	private int headWide = 0;
	private int offset = 0;

	/**
	 * Half the leg spread in degrees: the left leg turns by +offAngle and the right by -offAngle
	 * about center. It starts at minOffAngle, and extendHandler keeps it within
	 * minOffAngle..maxOffAngle, but extend itself does not clamp.
	 */
	private float offAngle = 0;
	/**
	 * Rotation at the start of the current sweep; roateAngle is the live rotation about realPivot,
	 * equal to startRoateAngle + sweepAngle while sweeping.
	 */
	private float startRoateAngle = 0;
	private float roateAngle = 0;

	private int minOffAngle = 3;
	private int maxOffAngle = 89;
	private float initExtendAngle = -1;

	private double radius = 0;
	/**
	 * Hinge point under the head; every part rectangle is laid out from it.
	 */
	private PointF center = new PointF(0, 0);
	private PointF pivot = new PointF(0, 0);
	/**
	 * realPivot is the left leg tip after the leg spread, and realPaintPoint is the right leg tip
	 * after both the spread and roateAngle. pivot and paintPoint are the same tips before any
	 * rotation.
	 */
	private PointF realPivot = new PointF(0, 0);
	private PointF paintPoint = new PointF(0, 0);
	private PointF realPaintPoint = new PointF(0, 0);
	private PointF realCenter = new PointF(0, 0);

	private int btnSize = 18;

	private boolean isDrawing = false;
	private RectF arcRect = new RectF();
	private boolean isProjected = false;// 投影时弧形矩形由外部设置

	/**
	 * Field initializers run after the super constructor and before init, so init can already use
	 * this value.
	 */
	float scale = DeviceUtil.getScale(getContext());

	public Compasses(Context context) {
		super(context);
		init(context);
	}

	public Compasses(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Compasses(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setWillNotDraw(false);
		transform = new Matrix();
		transpts = new float[2];

		// Sizes go through scale and then dip2px, so at scale 1 legLength is (int)(293 * 1.5 +
		// 0.5) = 440 and offset is (int)(10 * 1.5 + 0.5) = 15.
		UNIT = (int) (UNIT * scale);
		btnSize = (int) (btnSize * scale);
		legLength = dip2px(293 * scale);
		leftLegWide = dip2px(20 * scale);
		rightLegWide = dip2px(72 * scale);
		headLength = dip2px(105 * scale);
		headWide = dip2px(60 * scale);
		offset = dip2px(10 * scale);

		showRadiusPath = new Path();
		mTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTxtPaint.setColor(Color.BLUE);
		mTxtPaint.setTypeface(Typeface.DEFAULT_BOLD);
		mTxtPaint.setTextSize(UNIT / 6);
		mTxtPaint.setStrokeWidth(1);

		mBitmapPaint = new Paint();
		mBitmapPaint.setAntiAlias(true);
		mBitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);

		mRedPaint = new Paint();
		mRedPaint.setAntiAlias(true);
		mRedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mRedPaint.setColor(Color.RED);
		mRedPaint.setStrokeWidth(3);
		mRedPaint.setStyle(Paint.Style.STROKE);

		mBluePaint = new Paint();
		mBluePaint.setAntiAlias(true);
		mBluePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mBluePaint.setColor(Color.BLUE);
		mBluePaint.setStrokeWidth(2);
		mBluePaint.setStyle(Paint.Style.STROKE);
		// 定义虚线样式
		PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1);
		mBluePaint.setPathEffect(effects);

		mBlackPaint = new Paint();
		mBlackPaint.setAntiAlias(true);
		mBlackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mBlackPaint.setColor(Color.BLACK);
		mBlackPaint.setStrokeWidth(5);
		mBlackPaint.setStyle(Paint.Style.STROKE);
		mBlackPaint.setStrokeCap(Paint.Cap.ROUND); // 圆形笔触

		BitmapFactory.Options opt = new BitmapFactory.Options();
		compasses_left = BitmapFactory.decodeResource(getResources(),
				R.drawable.compasses_left, opt);
		compasses_right = BitmapFactory.decodeResource(getResources(),
				R.drawable.compasses_right, opt);
		compasses_header = BitmapFactory.decodeResource(getResources(),
				R.drawable.compasses_mid, opt);
		extendBtn = BitmapFactory.decodeResource(getResources(),
				R.drawable.compasses_extend_btn, opt);
		rotateBtn = BitmapFactory.decodeResource(getResources(),
				R.drawable.compasses_rotate_btn, opt);
		moveBtn = BitmapFactory.decodeResource(getResources(),
				R.drawable.compasses_move_btn, opt);
		closeBtn = BitmapFactory.decodeResource(getResources(),
				R.drawable.compasses_close_btn, opt);

		compassLeftRect = new RectF();
		compassRightRect = new RectF();
		compassHeaderRect = new RectF();
		extendBtnRect = new RectF();
		realExtendBtnRect = new RectF();
		rotateBtnRect = new RectF();
		realRotateBtnRect = new RectF();
		moveBtnRect = new RectF();
		closeBtnRect = new RectF();
		realCloseBtnRect = new RectF();

		offAngle = minOffAngle;
	}

	public void setIsProjected(boolean isProjected) {
		this.isProjected = isProjected;
	}

	public float getRoateAngle() {
		return roateAngle;
	}

	public boolean isDrawing() {
		return isDrawing;
	}

	public void setStartRoateAngle(float startRoateAngle) {
		this.startRoateAngle = startRoateAngle;
	}

	public float getStartRoateAngle() {
		return startRoateAngle;
	}

	private float sweepAngle = 0.0f;

	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}

	public float getSweepAngle() {
		return sweepAngle;
	}

	public void setPosition(int x, int y) {
		center.set(x, y);
		postInvalidate();
	}

	public RectF getArcRect() {
		return arcRect;
	}

	public void setArcRect(float left, float top, float right, float bottom) {
		this.arcRect.set(left, top, right, bottom);
	}

	/**
	 * @param isDrawing
	 *            the isDrawing to set
	 */
	public void setIsDrawing(boolean isDrawing) {
		this.isDrawing = isDrawing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// ////////初始关键点的位置//////////////////////////
		resetKeyPointPosition();
		// ////////绘图过程中//////////////////////
		if (isDrawing) {
			// While projected, arcRect is set from outside and is left unchanged. Otherwise it is
			// the square of side 2 * radius centred on the pivot tip.
			if (!isProjected) {
				setArcRect(realPivot.x - (float) radius, realPivot.y
						- (float) radius, realPivot.x + (float) radius,
						realPivot.y + (float) radius);
			}
			// The arc is drawn before the compass body so the body covers it.
			canvas.drawArc(getArcRect(), startRoateAngle, sweepAngle, false,
					mBlackPaint);
		}
		// ////////动画主体//////////////////////
		canvas.save();
		// The whole body turns by roateAngle about the pivot tip, so that tip stays fixed while
		// the pencil leg sweeps around it.
		canvas.rotate(roateAngle, realPivot.x, realPivot.y);
		// 画左腿
		canvas.save();
		canvas.rotate(offAngle, center.x, center.y);
		canvas.drawBitmap(compasses_left, null, compassLeftRect, mBitmapPaint);
		canvas.restore();
		// 画右腿
		canvas.save();
		// The extend and rotate buttons are drawn inside the right leg's rotation, so they follow
		// that leg as it spreads.
		canvas.rotate(-offAngle, center.x, center.y);
		canvas.drawBitmap(compasses_right, null, compassRightRect, mBitmapPaint);
		canvas.drawBitmap(extendBtn, null, extendBtnRect, mBitmapPaint);
		canvas.drawBitmap(rotateBtn, null, rotateBtnRect, mBitmapPaint);
		canvas.restore();
		// 画顶
		canvas.drawBitmap(compasses_header, null, compassHeaderRect,
				mBitmapPaint);
		// 画按钮
		canvas.drawBitmap(moveBtn, null, moveBtnRect, mBitmapPaint);
		canvas.drawBitmap(closeBtn, null, closeBtnRect, mBitmapPaint);
		// 绘制半径文字
		if (showRadius) {
			// The local radius hides the field and is in centimetres. It is drawn inside the
			// rotated canvas, so the label turns with the compass.
			double radius = getDistance(realPivot, realPaintPoint) / UNIT;
			DecimalFormat df = new DecimalFormat("0.0");
			String txt = df.format(radius) + "cm";
			canvas.drawText(txt, (realPivot.x + 5), (realPivot.y - 5), mTxtPaint);
		}
		// ////////////////////////
		canvas.restore();// 旋转画布
		// The line is drawn after restore because realPaintPoint already includes roateAngle;
		// drawing it under the rotated canvas would rotate it twice.
		if (showRadius) {
			// 绘制半径
			showRadiusPath.reset();
			showRadiusPath.moveTo(realPivot.x, realPivot.y);
			showRadiusPath.lineTo(realPaintPoint.x, realPaintPoint.y);
			canvas.drawPath(showRadiusPath, mBluePaint);
		}
	}

	/**
	 * 重置关键点位置
	 */
	private void resetKeyPointPosition() {
		// 计算位置
		float scale_10 = 10 * scale;
		float scale_8 = 8 * scale;
		// The head sits above center with its bottom at center. Both legs start offset above
		// center and extend legLength down, the left to the left of center.x and the right to its
		// right. The buttons are placed relative to these rects.
		compassHeaderRect.set((center.x - (headWide >> 1)), (center.y
				- headLength), (center.x + (headWide >> 1)), center.y);
		compassLeftRect.set((center.x - leftLegWide), (center.y - offset),
				center.x, (center.y + legLength - offset));
		compassRightRect.set(center.x, (center.y - offset), (center.x
				+ rightLegWide), (center.y + legLength - offset));
		extendBtnRect.set((compassRightRect.right
				- compassRightRect.width() / 2
				+ scale_8 - btnSize), (compassRightRect.bottom
				- compassRightRect.height() / 4 - btnSize),
				(compassRightRect.right - compassRightRect.width() / 2
						+ scale_8 + btnSize), (compassRightRect.bottom
						- compassRightRect.height() / 4 + btnSize));
		rotateBtnRect.set((compassRightRect.right - btnSize * 2
				+ scale_10), (compassRightRect.bottom
				- compassRightRect.height() / 2 - btnSize),
				(compassRightRect.right + scale_10),
				(compassRightRect.bottom - compassRightRect.height() / 2 + btnSize));
		moveBtnRect.set((compassHeaderRect.centerX() - btnSize),
				(compassHeaderRect.centerY() + offset),
				(compassHeaderRect.centerX() + btnSize),
				(compassHeaderRect.centerY() + btnSize * 2 + offset));
		closeBtnRect.set((compassHeaderRect.centerX() - btnSize),
				(compassHeaderRect.top - btnSize * 2),
				(compassHeaderRect.centerX() + btnSize),
				(compassHeaderRect.top));

		// Both tips start at the same point (center.x, legs' bottom) and separate only through the
		// opposite offAngle rotations.
		pivot.set(compassLeftRect.right, compassLeftRect.bottom);
		paintPoint.set(compassRightRect.left, compassRightRect.bottom);

		// The standard rotation of pivot by +offAngle about center, which with y pointing down
		// matches canvas.rotate(offAngle) in onDraw.
		float pWx1 = center.x + (float) ((pivot.x - center.x)
				* Math.cos(angle2Radian(offAngle)) - (pivot.y - center.y)
				* Math.sin(angle2Radian(offAngle)));
		float pWy1 = center.y + (float) ((pivot.y - center.y)
				* Math.cos(angle2Radian(offAngle)) + (pivot.x - center.x)
				* Math.sin(angle2Radian(offAngle)));

		realPivot.set(pWx1, pWy1);

		// The same rotation with the angle negated, giving the right leg tip. roateAngle is then
		// applied about realPivot.
		float pWx2 = center.x + (float) ((paintPoint.x - center.x)
				* Math.cos(angle2Radian(offAngle)) + (paintPoint.y - center.y)
				* Math.sin(angle2Radian(offAngle)));
		float pWy2 = center.y + (float) ((paintPoint.y - center.y)
				* Math.cos(angle2Radian(offAngle)) - (paintPoint.x - center.x)
				* Math.sin(angle2Radian(offAngle)));

		float[] temp = new float[] { pWx2, pWy2 };
		transform.setRotate(roateAngle, pWx1, pWy1);
		transform.mapPoints(temp);
		realPaintPoint.set(temp[0], temp[1]);
		// The tips are a chord apart: radius = 2 * (legLength - offset) * sin(offAngle). At scale
		// 1 and offAngle 3 that is 2 * 425 * 0.0523, about 44.5 px.
		radius = getDistance(realPivot, realPaintPoint);
		// 计算背景左右按钮位置
		mapExtendBtnRect();
		mapRotateBtnRect();
		mapCloseBtnRect();

	}

	public void move(float x, float y) {
		center.set(x, y);
		postInvalidate();
	}

	public void roate(float angle) {
		roateAngle = angle;
		System.out.println("roate " + angle);
		postInvalidate();
	}

	public void extend(float angle) {
		offAngle = angle;
		postInvalidate();
	}

	public float getOffAngle() {
		return offAngle;
	}

	/**
	 * Uses a fixed factor of 1.5 and rounds half up; the display density does not enter the
	 * result.
	 */
	private int dip2px(float dpValue) {
		final float density = getResources().getDisplayMetrics().density;
		final float scale = 1.5f;
		return (int) (dpValue * scale + 0.5f);
	}

	// ////////////////////事件操作//////////////////////////////
	@Override
	public PointF getCenter() {
		// Returns a new PointF, so callers cannot move the compass through it.
		return new PointF(pivot.x, pivot.y);
	}

	private PointF lastExtendPoint = null;
	private float currentExtenDistence = -1;

	@Override
	public void extendHandler(PointF start, PointF end) {
		// Undoes roateAngle so the drag can be measured as a distance from the pivot point in
		// unrotated coordinates.
		transform.setRotate(-roateAngle, pivot.x, pivot.y);
		float[] mapPoint = new float[] { end.x, end.y };
		transform.mapPoints(mapPoint);

		showRadius = true;
		// Only points right of the pivot count; drags elsewhere leave the spread unchanged.
		if (mapPoint[0] > pivot.x) {
			float diffrence = (float) Math.sqrt(Math.pow(
					Math.abs(pivot.x - mapPoint[0]), 2)
					+ Math.pow(Math.abs(pivot.y - mapPoint[1]), 2));
			// The first drag point only sets the baseline distance, which endOperation resets to
			// -1.
			if (currentExtenDistence < 0) {
				currentExtenDistence = diffrence;
			} else {
				float newOffAngle = offAngle;
				// This step has a 3 px dead band. With baseline 200, a drag to 204 adds 1 degree
				// and moves the baseline to 204. A drag to 202 or 203 changes nothing.
				if (diffrence > currentExtenDistence + 3) {
					newOffAngle += 1;
					currentExtenDistence = diffrence;
				} else if (diffrence < currentExtenDistence - 3) {
					newOffAngle -= 1;
					currentExtenDistence = diffrence;
				}
				if (newOffAngle > maxOffAngle) {
					newOffAngle = maxOffAngle;
				}
				if (newOffAngle < minOffAngle) {
					newOffAngle = minOffAngle;
				}
				if (newOffAngle != offAngle) {
					extend(newOffAngle);
				}
			}

		}
	}

	@Override
	public void rotateHandler(PointF center1, PointF start, float angle,
			boolean isOffsetAngle, boolean isStartSide) {
		// The first call only stores the gesture point. Later calls add the angle step about
		// realPivot to sweepAngle and rotate to startRoateAngle + sweepAngle.
		if (lastRotatePoint == null) {
			lastRotatePoint = new PointF(center1.x, center1.y);
		} else {
			float deltaDegree = getAngle(realPivot, lastRotatePoint, new PointF(start.x, start.y));
			// The sign of the 2D cross product of (last - pivot) and (current - pivot); with y
			// pointing down, a non-negative value is treated as clockwise, and zero counts as
			// clockwise.
			boolean isClockWise = ((lastRotatePoint.x - realPivot.x) * (start.y - realPivot.y)
					- (start.x - realPivot.x) * (lastRotatePoint.y - realPivot.y) >= 0) ? true
					: false;
			if (isClockWise) {
				this.sweepAngle += deltaDegree;
			} else {
				this.sweepAngle -= deltaDegree;
			}
			lastRotatePoint.set(start.x, start.y);
			roate(startRoateAngle + sweepAngle);
		}
	}

	@Override
	protected void endOperation() {
		// Stores the reached rotation as the next start so the next gesture continues from it, and
		// clears all per-gesture state set by isEnableActive and the handlers.
		this.startRoateAngle = roateAngle;
		this.sweepAngle = 0;
		isDrawing = false;
		pressOnRightLeg = false;
		lastRotatePoint = null;
		lastExtendPoint = null;
		currentExtenDistence = -1;
		showRadius = false;
		postInvalidate();
	}

	@Override
	public void closeHandler() {
		// Removing the view triggers onDetachedFromWindow, which recycles the bitmaps.
		ViewParent parent = getParent();
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(this);
		}
	}

	private boolean showRadius = false;

	float[] mapStart = new float[2];
	float[] mapEnd = new float[2];

	private boolean pressOnRightLeg = false;

	@Override
	public void moveHandler(PointF start, PointF end) {
		// A press that isEnableActive found on the right leg sweeps the arc. Any other press drags
		// center, but only while no arc is being drawn.
		if (pressOnRightLeg) {
			
			if (!isDrawing) {
				// The first move event only records the start point and angle. isDrawing turns
				// true afterwards, so rotation begins with the next event.
				this.lastRotatePoint = start;
				this.startRoateAngle = roateAngle;
			} else {
				if (lastRotatePoint != null && end != null) {
					// 开始旋转
					float deltaDegree = getAngle(realPivot, lastRotatePoint,
							end);
					// Same direction rule as in rotateHandler; getAngle's result is used as an
					// unsigned step whose sign comes from this test.
					boolean isClockWise = ((lastRotatePoint.x - realPivot.x)
							* (end.y - realPivot.y) - (end.x - realPivot.x)
							* (lastRotatePoint.y - realPivot.y) >= 0) ? true
							: false;
					if (isClockWise) {
						this.sweepAngle += deltaDegree;
					} else {
						this.sweepAngle -= deltaDegree;
					}
					lastRotatePoint.set(end.x, end.y);
					roate(startRoateAngle + sweepAngle);
				}
			}
			isDrawing = true;
			this.showRadius = true;
		} else if(!isDrawing){
			// 平移圆规
			move(center.x + end.x - start.x, center.y + end.y - start.y);
		}
	}

	@Override
	public void drawLineHandler(PointF start, PointF end) {

	}

	@Override
	public PointF[] drawEndHandler(PointF start, PointF end) {
		return new PointF[0];
	}

	@Override
	public boolean isEnableDrawLine(PointF p) {
		return false;
	}

	private PointF lastRotatePoint = null;
	

	float[] transpts;

	/**
	 * 判定是否激活
	 */
	@Override
	public boolean isEnableActive(PointF p) {
		boolean isOnBackground = false;
		// Buttons are tested in screen space first. The point is then undone step by step into
		// each part's unrotated frame and tested against the head, then the left leg, then the
		// right leg, in that order of precedence.
		if (realExtendBtnRect.contains(p.x, p.y)
				|| realRotateBtnRect.contains(p.x, p.y)
				|| realCloseBtnRect.contains(p.x, p.y)) {
			isOnBackground = true;
		} else {
			// Undoes the body rotation; the head is drawn only under this rotation.
			transform.setRotate(-roateAngle, realPivot.x, realPivot.y);
			transpts [0] = p.x;
			transpts [1] = p.y;
			
			transform.mapPoints(transpts);
			if(compassHeaderRect.contains(transpts[0], transpts[1])) {
				isOnBackground = true;
			} else {
				// Undoes the left leg's +offAngle rotation from the point already freed of
				// roateAngle.
				transform.setRotate(-offAngle, center.x, center.y);
				transform.mapPoints(transpts);
				
				if(compassLeftRect.contains(transpts[0], transpts[1])) {
					isOnBackground = true;
				} else {
					// A turn of +2*offAngle cancels the earlier -offAngle step and the right leg's
					// -offAngle in one go. Only this branch sets pressOnRightLeg, which stays set
					// until endOperation.
					transform.setRotate(offAngle * 2, center.x, center.y);
					transform.mapPoints(transpts);
					
					if(compassRightRect.contains(transpts[0], transpts[1])) {
						pressOnRightLeg = true;
						isOnBackground = true;
					} else {
						transform.reset();
					}
				}
			}
		}
		return isOnBackground;
	}

	@Override
	public PointF getPointSorption(PointF rulerPoint) {
		return null;
	}

	@Override
	public PointF getRulerCurrentPeak() {
		return null;
	}

	@Override
	public void setPointSorption(float x, float y) {

	}

	/**
	 * 映射Btn的真实坐标
	 */
	private void mapExtendBtnRect() {
		// Applies the same two rotations used when drawing the right leg. mapRect yields the
		// axis-aligned bounding box, which can be larger than the drawn button.
		transform.setRotate(-offAngle, center.x, center.y);
		transform.mapRect(realExtendBtnRect, extendBtnRect);
		transform.setRotate(roateAngle, realPivot.x, realPivot.y);
		transform.mapRect(realExtendBtnRect, realExtendBtnRect);
		Rect rect = new Rect();
		realExtendBtnRect.round(rect);
		setExtendButton(rect);
		transform.reset();

	}

	private void mapRotateBtnRect() {
		transform.setRotate(-offAngle, center.x, center.y);
		transform.mapRect(realRotateBtnRect, rotateBtnRect);
		transform.setRotate(roateAngle, realPivot.x, realPivot.y);
		transform.mapRect(realRotateBtnRect, realRotateBtnRect);
		Rect rect = new Rect();
		realRotateBtnRect.round(rect);
		setRotateButton(rect);
		transform.reset();

	}

	private void mapCloseBtnRect() {
		// The close button is drawn outside the leg rotation, so only roateAngle applies.
		transform.setRotate(roateAngle, realPivot.x, realPivot.y);
		transform.mapRect(realCloseBtnRect, closeBtnRect);
		Rect rect = new Rect();
		realCloseBtnRect.round(rect);
		setCloseButton(rect);
		transform.reset();
	}

	private float[] getRealCenter() {
		// Maps center through the body rotation, stores it in realCenter and returns the same
		// array.
		transform.setRotate(roateAngle, realPivot.x, realPivot.y);
		float[] rc = new float[] { center.x, center.y };
		transform.mapPoints(rc);
		realCenter.set(rc[0], rc[1]);
		transform.reset();
		return rc;
	}

	private float[] getRealCenterRight() {
		transform.setRotate(roateAngle, realPivot.x, realPivot.y);
		// A point 100 px right of center, mapped through the body rotation.
		float[] rc = new float[] { center.x + 100, center.y };
		transform.mapPoints(rc);
		transform.reset();
		return rc;
	}

	// //////////////////////////////////////////////////////
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The bitmaps are recycled and nulled here, so onDraw must not run after the view is
		// detached.
		compasses_left.recycle();
		compasses_right.recycle();
		compasses_header.recycle();
		extendBtn.recycle();
		rotateBtn.recycle();
		moveBtn.recycle();
		closeBtn.recycle();
		compasses_left = null;
		compasses_right = null;
		compasses_header = null;
		extendBtn = null;
		rotateBtn = null;
		moveBtn = null;
		closeBtn = null;
		System.gc();
	}

	private static class Arc {

		/**
		 * Holds a center, start angle, rotate angle and radius, with plain accessors and no other
		 * behaviour.
		 */
		public Arc(Point center, int startAngle, int rotateAngle, float r) {
			this.center = center;
			this.startAngle = startAngle;
			this.rotateAngle = rotateAngle;
			this.radius = r;
		}

		public Arc() {
		}

		float radius = 0;

		float startAngle = 0;

		float rotateAngle = 0;

		Point center;

		/**
		 * @return the center
		 */
		public Point getCenter() {
			return center;
		}

		/**
		 * @return the startAngle
		 */
		public float getStartAngle() {
			return startAngle;
		}

		/**
		 * @return the rotateAngle
		 */
		public float getRotateAngle() {
			return rotateAngle;
		}

		/**
		 * @param center
		 *            the center to set
		 */
		public void setCenter(Point center) {
			this.center = center;
		}

		/**
		 * @param startAngle
		 *            the startAngle to set
		 */
		public void setStartAngle(float startAngle) {
			this.startAngle = startAngle;
		}

		/**
		 * @param rotateAngle
		 *            the rotateAngle to set
		 */
		public void setRotateAngle(float rotateAngle) {
			this.rotateAngle = rotateAngle;
		}

		/**
		 * @return the radius
		 */
		public float getRadius() {
			return radius;
		}

		/**
		 * @param radius
		 *            the radius to set
		 */
		public void setRadius(float radius) {
			this.radius = radius;
		}
	}
}
