/*
 * Models an editable box that is stored as an axis-aligned Rect plus a rotation angle about a
 * pivot, and turns touch gestures into moving, resizing or rotating it. onTouchEvent classifies
 * the press as inside the box or on one of nine handles. Each later move either shifts rect and
 * pivot together, or updates a preview: startRect for a resize, pendingAngle for a rotation.
 * Previews are committed to rect, pivot and angle only on release. Hit tests undo the rotation by
 * passing the touch point through rotatePoint with the negated angle, and when limitRect is set
 * every shift is clamped so the rotated box stays inside limitRect rotated by limitAngle. draw
 * renders the committed box, its handles and the dashed preview with the same pivot and angle.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

public class RotatableBox {
	/**
	 * Half-size of each drawn handle square and radius of the rotate-handle circle, in pixels.
	 */
	protected final int handleRadius = 8;
	/**
	 * Half-width of the square hit area around each handle; a touch counts only if, after
	 * un-rotation, it is strictly less than 12 px from the handle on both axes.
	 */
	protected final int touchSlop = 12;
	/**
	 * Distance of the rotate handle above the rect's top edge; the pivot is placed at this point,
	 * so rotation turns the box about its own rotate handle.
	 */
	protected final int rotateHandleOffset = 30;

	/**
	 * Shared by the solid outline, the filled handles and the angle label, hence the text size set
	 * in the constructor.
	 */
	private Paint paint = new Paint();
	/**
	 * Handle grabbed at ACTION_DOWN: -1 for none, 0 for the rotate handle, 1 to 8 for the resize
	 * handles in the order hitTestHandle tests them.
	 */
	private int touchedHandle = -1;
	private boolean rotating;
	/**
	 * Angle shown while the rotate handle is dragged; it replaces angle only on ACTION_UP, and
	 * rotating marks that such a preview is pending.
	 */
	private float pendingAngle;
	private boolean scaling;
	/**
	 * Lets a drag that started outside the box still move it; cleared on every ACTION_DOWN, so it
	 * has to be set after the press to take effect.
	 */
	private boolean moveEnabled;
	/**
	 * Whether the press landed strictly inside the un-rotated rect; decides between moving the box
	 * and ignoring the drag.
	 */
	private boolean touchedInside;

	public void setListener(OnTransformListener listener) {
		this.listener = listener;
	}

	/**
	 * MOVE is reported on each drag step; ROTATE and SCALE are reported once, on release.
	 */
	public static enum TransformType {
		MOVE, SCALE, ROTATE, END
	}

	/**
	 * The box passed in already holds the new rect, pivot and angle when this is called.
	 */
	public static interface OnTransformListener {
		public void onTransform(RotatableBox box, TransformType type);
	}

	protected OnTransformListener listener = null;
	/**
	 * When false, drags on the rotate handle are ignored and no rotation preview starts.
	 */
	private boolean rotateEnabled = true;
	/**
	 * Position of the previous touch sample, not of the original press: each handled move resets
	 * it, so deltas are per step.
	 */
	private float downX;
	private float downY;
	/**
	 * Latest move position; the rotation preview measures its direction from pivot.
	 */
	private float lastX;
	private float lastY;

	/**
	 * Stores the given Rect itself as the box in un-rotated coordinates and derives the pivot and
	 * the eight handle points from it; angle is in degrees, positive turning clockwise on screen
	 * as with Canvas.rotate.
	 */
	public RotatableBox(Rect rect, float angle) {
		super();
		this.rect = rect;
		this.angle = angle;
		pivot = new Point(rect.centerX(), rect.top - rotateHandleOffset);
		topLeft = new Point(rect.left, rect.top);
		bottomLeft = new Point(rect.left, rect.bottom);
		topRight = new Point(rect.right, rect.top);
		bottomRight = new Point(rect.right, rect.bottom);
		leftMid = new Point(rect.left, rect.centerY());
		topMid = new Point(rect.centerX(), rect.top);
		rightMid = new Point(rect.right, rect.centerY());
		bottomMid = new Point(rect.centerX(), rect.bottom);

		paint.setTextSize(18f);
	}

	/**
	 * Box in its own un-rotated frame; its screen positions come from rotating its points by angle
	 * about pivot.
	 */
	protected Rect rect;
	protected float angle;

	/**
	 * Rotation centre, kept (up to integer rounding) at (rect.centerX(), rect.top -
	 * rotateHandleOffset) in rect's frame: translate moves it with rect, and a committed resize
	 * recomputes it.
	 */
	protected Point pivot;
	/**
	 * Handle points in the un-rotated frame; updateRect rebuilds them and they are never rotated
	 * themselves.
	 */
	protected Point topLeft;
	protected Point bottomLeft;
	protected Point topRight;
	protected Point bottomRight;
	protected Point leftMid;
	protected Point rightMid;
	protected Point topMid;
	protected Point bottomMid;

	/**
	 * 根据target更新矩形及各手柄位置
	 */
	private void updateRect(Rect rect) {
		// Replaces the rect and rebuilds the eight handle points but leaves pivot unchanged, so
		// callers must move or recompute pivot themselves to keep the box where it belongs on
		// screen.
		this.rect = rect;

		topLeft = new Point(this.rect.left, this.rect.top);
		bottomLeft = new Point(this.rect.left, this.rect.bottom);
		topRight = new Point(this.rect.right, this.rect.top);
		bottomRight = new Point(this.rect.right, this.rect.bottom);
		leftMid = new Point(this.rect.left, this.rect.centerY());
		topMid = new Point(this.rect.centerX(), this.rect.top);
		rightMid = new Point(this.rect.right, this.rect.centerY());
		bottomMid = new Point(this.rect.centerX(), this.rect.bottom);
	}

	/**
	 * Returns the stored Rect itself, so changing it would bypass updateRect and leave the handle
	 * points stale.
	 */
	public Rect getRect() {
		return this.rect;
	}

	public Point getPivot() {
		return this.pivot;
	}

	public float getAngle() {
		return this.angle;
	}

	/*
	 * =====事件响应===========================================================
	 */

	private boolean isInsideRect(float x, float y) {

		// Un-rotates the touch point about pivot so a plain axis-aligned test against rect works;
		// coordinates are truncated to int first.
		Point rp = rotatePoint(new Point((int) x, (int) y), pivot, -1 * angle);

		// Strict comparisons: a touch exactly on an edge is outside.
		if (rp.x > rect.left && rp.x < rect.right && rp.y > rect.top
				&& rp.y < rect.bottom) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isNearPoint(Point a, Point b) {

		// Here b is the touch point and a is a handle already in rect's frame, so only b needs
		// un-rotating.
		Point rp = rotatePoint(b, pivot, -1 * angle);

		if (rp.x > a.x - touchSlop && rp.x < a.x + touchSlop
				&& rp.y > a.y - touchSlop && rp.y < a.y + touchSlop) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断触摸点，所在的手柄,手柄有9个，包括旋转手柄
	 * 
	 * @param x
	 * @param y
	 * @return 0为旋转手柄，1-8为缩放手柄，-1为无效手柄
	 */
	private int hitTestHandle(float x, float y) {
		// Tests in a fixed order and returns the first hit, so when handles lie within 24 px of
		// each other on a small box, the rotate handle wins, then the corners, then the edge
		// midpoints.
		int result = -1;
		Point testPoint = new Point((int) x, (int) y);
		if (isNearPoint(pivot, testPoint)) {
			return 0;
		}
		if (isNearPoint(topLeft, testPoint)) {
			return 1;
		}
		if (isNearPoint(bottomLeft, testPoint)) {
			return 2;
		}
		if (isNearPoint(topRight, testPoint)) {
			return 3;
		}
		if (isNearPoint(bottomRight, testPoint)) {
			return 4;
		}
		if (isNearPoint(leftMid, testPoint)) {
			return 5;
		}
		if (isNearPoint(topMid, testPoint)) {
			return 6;
		}
		if (isNearPoint(rightMid, testPoint)) {
			return 7;
		}
		if (isNearPoint(bottomMid, testPoint)) {
			return 8;
		}
		return result;
	}

	private boolean moved;
	private Rect startRect;

	/**
	 * Returns whether the event was used. A press counts only if it hits the box or a handle, and
	 * the later events of the gesture act on the state recorded at ACTION_DOWN.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		boolean consumed = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moveEnabled = false;
			moved = false;

			downX = event.getX();
			downY = event.getY();

			touchedInside = isInsideRect(event.getX(), event.getY());
			touchedHandle = hitTestHandle(event.getX(), event.getY());
			// The preview begins as the same Rect object as rect; handle drags replace it with new
			// Rect objects instead of mutating it, so rect stays unchanged until release.
			startRect = getRect();
			consumed = touchedInside || touchedHandle != -1;

			break;
		case MotionEvent.ACTION_MOVE:

			lastX = event.getX();
			lastY = event.getY();

			float dx = 0, dy = 0;
			// A stored coordinate of exactly 0 on either axis makes this step's delta zero.
			if (downX != 0 && downY != 0) {
				dx = event.getX() - downX;
				dy = event.getY() - downY;
			}

			// A drag from inside, or from anywhere when moveEnabled is set, with no handle grabbed
			// moves the box. Each step translates by the distance since the previous sample; for
			// example, samples at x = 100, 104 and 109 give shifts of 4 and then 5.
			if ((touchedInside || moveEnabled) && touchedHandle == -1) {
				translate(dx, dy);

				downX = event.getX();
				downY = event.getY();

				consumed = true;
				moved = true;
			} else if (touchedHandle != -1) {
				applyHandleDelta(dx, dy);
				downX = event.getX();
				downY = event.getY();
				consumed = true;
			} else {
				// A press that hit nothing leaves the event unconsumed unless the finger has since
				// entered the box.
				consumed = isInsideRect(event.getX(), event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			// 只移动，不改变外形
			if (moved) {
				// Translation was already applied and reported on each step, so there is nothing
				// to commit.
				consumed = true;
				break;
			}
			// 触到手柄
			if (touchedHandle != -1) {
				// A rotation commit only swaps in the new angle; pivot stays where it is.
				if (rotating) {
					angle = pendingAngle;
					rotating = false;
					if (listener != null) {
						listener.onTransform(this, TransformType.ROTATE);
					}
				} else if (scaling) {
					// Commits the preview. startRect is still expressed about the old pivot, so
					// the new handle point p2 is first mapped to screen to become the new pivot,
					// and then the corners' screen positions are un-rotated about it. The net
					// effect shifts the rect by (new pivot - p2), which keeps the box in place on
					// screen while pivot again sits above the new top centre.
					updateRect(startRect);
					
					// 以最新的为准，重置四个角
					Point leftPoint = rotatePoint(new Point(getRect().left,
							getRect().top), pivot, angle);
					Point rightPoint = rotatePoint(new Point(getRect().right,
							getRect().bottom), pivot, angle);

					// 旋转中心点
					Point p2 = new Point(getRect().centerX(), getRect().top
							- this.rotateHandleOffset);
					pivot = new Point(rotatePoint(p2, pivot, angle));

					Point ltNew = rotatePoint(leftPoint, getPivot(), -1
							* getAngle());
					Point rbNew = rotatePoint(rightPoint, getPivot(), -1
							* getAngle());
					updateRect(new Rect(ltNew.x, ltNew.y, rbNew.x, rbNew.y));

					scaling = false;
					if (listener != null)
						listener.onTransform(this, TransformType.SCALE);
				}
				consumed = true;
			}
			// 选中，但没移动
			else if (touchedInside && !moved) {
				consumed = isInsideRect(event.getX(), event.getY());
			}
			break;
		// A cancelled gesture drops any rotation or resize preview and resets startRect to the
		// committed rect; moves already applied are kept.
		case MotionEvent.ACTION_CANCEL:
			rotating = false;
			scaling = false;
			startRect = getRect();
			break;
		}
		return consumed;
	}

	/**
	 * Takes effect only until the next ACTION_DOWN, which clears it.
	 */
	public void setMoveEnabled(boolean moveEnabled) {
		this.moveEnabled = moveEnabled;
	}

	/**
	 * During a resize drag this is the live preview, in the frame of the current pivot; after
	 * other gestures it can differ from getRect().
	 */
	public Rect getStartRect() {
		return this.startRect;
	}

	/*
	 * === Utility methods ==========================================================
	 */
	private Point rotatePoint(Point p, Point pivot, float angle) {
		Point np = new Point();
		// Rotates p about pivot by angle degrees and truncates the result to int. With screen y
		// pointing down, a positive angle turns clockwise; for example, (10, 0) about (0, 0) by 90
		// gives (0, 10).
		double a = angle / 180 * Math.PI;
		np.x = (int) ((p.x - pivot.x) * Math.cos(a) - (p.y - pivot.y)
				* Math.sin(a) + pivot.x);
		np.y = (int) ((p.x - pivot.x) * Math.sin(a) + (p.y - pivot.y)
				* Math.cos(a) + pivot.y);
		return np;
	}

	/**
	 * Returns the direction of (x, y) as seen from pivot, in degrees within (-180, 180], using the
	 * same clockwise-positive sense as rotatePoint. The axis cases avoid dividing by zero, and a
	 * point equal to pivot yields -90.
	 */
	private float computeAngle(Point pivot, float x, float y) {
		float angle = 0;
		if (x == pivot.x) {
			if (y > pivot.y) {
				angle = 90f;
			} else {
				angle = -90f;
			}
		} else {
			if (y == pivot.y) {
				if (x > pivot.x) {
					angle = 0;
				} else {
					angle = 180f;
				}
			} else {
				angle = (float) Math.toDegrees(Math
						.atan((y - pivot.y) / (x - pivot.x)));
				// atan only covers (-90, 90), so points left of pivot are moved into the correct
				// half. For example, offset (-1, 1) gives atan -45 and then 135, and offset (-1,
				// -1) gives 45 and then -135.
				if ((x - pivot.x) < 0 && (y - pivot.y) > 0) {
					angle = 180f + angle;
				} else if ((x - pivot.x) < 0 && (y - pivot.y) < 0) {
					angle = angle - 180f;
				}
			}
		}
		return angle;
	}

	/**
	 * @param p1
	 * @param p2
	 * @return 垂直，水平状态(-1 正常；0垂直，1水平)，两点间的k,b(y=kx+b),p1,p2
	 */
	private Object[] computeLineParams(Point p1, Point p2) {
		// Packs a border edge as {state, k, b, p1, p2}. For a near-vertical edge b is its x, for a
		// near-horizontal edge b is its y, and otherwise the edge follows y = k * x + b; the
		// endpoints bound later intersection tests.
		int state = -1;// 垂直，水平状态(-1 正常；0垂直，1水平)
		float k = 0;
		float b = 0;
		// Endpoints within 2 px of each other are treated as axis-aligned, which avoids huge or
		// infinite slopes; the midpoint uses integer division, so x = 3 and 4 give b = 3.
		if (Math.abs(p1.x - p2.x) < 2) {
			state = 0;
			b = (p1.x + p2.x) / 2;
		} else if (Math.abs(p1.y - p2.y) < 2) {
			state = 1;
			b = (p1.y + p2.y) / 2;
		} else {
			// For example, (0, 0) and (10, 20) give k = 2 and b = 0.
			k = (p2.y - p1.y) / (float) (p2.x - p1.x);
			b = (p1.y - k * p1.x);
		}

		// state is boxed as Integer and k and b as Float; intersectLine casts them back and relies
		// on these exact types.
		return new Object[] { state, k, b, p1, p2 };
	}

	/**
	 * 计算向左或向下 移动线与两点间直线的交点。type表明移动那条线。0左移，1下移
	 * 
	 * @param p1
	 *            移动线上一点
	 * @param lineParams
	 *            两点间直线参数
	 * @param type
	 * @return
	 */
	private PointF intersectLine(Point p1, Object[] lineParams, int type) {
		// type 1 intersects the horizontal line y = p1.y with the edge, and type 0 the vertical
		// line x = p1.x. The result is null when the line misses the segment or runs parallel to
		// it. Ranges are inclusive, so a line through a corner hits both edges that meet there.
		PointF result = null;
		if (type == 1) {// 向下移动线
			if ((Integer) lineParams[0] == 0) {// 与垂线计算交点
				if (p1.y >= Math.min(((Point) (lineParams[3])).y,
						((Point) lineParams[4]).y)
						&& p1.y <= Math.max(((Point) lineParams[3]).y,
								((Point) lineParams[4]).y)) {
					result = new PointF((Float) lineParams[2], p1.y);
				}
			} else if ((Integer) lineParams[0] == 1) {// 跳过水平线，不可能存在交点
			} else {
				// Solves y = k * x + b for x; k is nonzero here because near-horizontal edges took
				// state 1.
				float x = (p1.y - (Float) lineParams[2])
						/ (Float) lineParams[1];
				if (x >= Math.min(((Point) (lineParams[3])).x,
						((Point) lineParams[4]).x)
						&& x <= Math.max(((Point) lineParams[3]).x,
								((Point) lineParams[4]).x)) {
					result = new PointF(x, p1.y);
				}
			}
		}// end 向下移动
		if (type == 0) { // 向左移动线
			if ((Integer) lineParams[0] == 0) {// 跳过垂线，不可能存在交点
			} else if ((Integer) lineParams[0] == 1) {
				if (p1.x >= Math.min(((Point) (lineParams[3])).x,
						((Point) lineParams[4]).x)
						&& p1.x <= Math.max(((Point) lineParams[3]).x,
								((Point) lineParams[4]).x)) {
					result = new PointF(p1.x, (Float) lineParams[2]);
				}

			} else {
				float y = p1.x * (Float) lineParams[1] + (Float) lineParams[2];
				if (y >= Math.min(((Point) (lineParams[3])).y,
						((Point) lineParams[4]).y)
						&& y <= Math.max(((Point) lineParams[3]).y,
								((Point) lineParams[4]).y)) {
					result = new PointF(p1.x, y);
				}
			}
		}// end 向左移动

		return result;
	}

	/**
	 * 根据参照点和多边形，计算移动线需要移动的距离。左移时（p,多边形，0）.上移时（p,多边形，1）右移时(p,多边形，2)，下移时（p,多边形，3）
	 * 下移时，向下移动底部线
	 * 
	 * @param p
	 *            参照点，左移时p位于左边线上的点 ，上移时为上边线上的点
	 * @param lineParams
	 *            多边形四条正边参数,与利用computeLineParams 进行计算
	 * @return 参照点应该移动的距离
	 */
	private float computeSnapDelta(Point p, Object[][] lineParams, float dx,
			int type) {
		// Returns dx unchanged unless moving p by it would carry p past the border polygon; in
		// that case it returns the distance that puts p exactly on the border. Example with an
		// axis-aligned border spanning 0..100: p = (10, 50), dx = -20 and type 0 find crossings at
		// x = 0 and 100, and since 10 - 20 < 0 the result is 0 - 10 = -10.
		float margin = dx;
		PointF[] tempPoint = new PointF[2];
		Object[][] interseLineParams = new Object[2][];
		if (type == 0 || type == 2) {
			// type 0左移 2右移
			Point p1 = new Point(p.x + (int) dx, p.y);
			int count = 0;
			for (int i = 0; i < 4; i++) {
				PointF temp = intersectLine(p1, lineParams[i], 1);
				if (temp != null) {
					Log.d("zmc", "temp = " + temp);
					if (count == 0) {
						tempPoint[count] = temp;
						interseLineParams[count] = lineParams[i];
						count++;
					} else if (count == 1 && !temp.equals(tempPoint[count - 1].x, tempPoint[count - 1].y)) {
						tempPoint[count] = temp;
						interseLineParams[count] = lineParams[i];
						break;
					}
				}
			}

			// With fewer than two crossings, p's row misses the border and the move is not
			// limited.
			if (tempPoint[1] == null) {
				return margin;
			}
			Object[] leftLeftLineParams = null;
			Object[] leftRightLineParams = null;
			if (tempPoint[0].x == Math.min(tempPoint[0].x, tempPoint[1].x)) {
				leftLeftLineParams = interseLineParams[0];
				leftRightLineParams = interseLineParams[1];
			} else {
				leftLeftLineParams = interseLineParams[1];
				leftRightLineParams = interseLineParams[0];
			}

			if (leftLeftLineParams != null && leftRightLineParams != null) {
				// Only an overshoot is clamped: p1 left of the nearer crossing for a left move, or
				// right of the farther one for a right move. If p already lies beyond that
				// crossing, the result can have the opposite sign to dx.
				if (type == 0 && p1.x < Math.min(tempPoint[0].x, tempPoint[1].x)) {
					margin = Math.min(tempPoint[0].x, tempPoint[1].x) - p.x;
				}
				if (type == 2 && p1.x > Math.max(tempPoint[0].x, tempPoint[1].x)) {
					margin = Math.max(tempPoint[0].x, tempPoint[1].x) - p.x;
				}
			}
		}

		if (type == 1 || type == 3) {
			// type 1上移 3下移
			Point p1 = new Point(p.x, p.y + (int) dx);
			int count = 0;
			for (int i = 0; i < 4; i++) {
				PointF temp = intersectLine(p1, lineParams[i], 0);
				if (temp != null) {
					Log.d("zmc", "temp = " + temp);
					if (count == 0) {
						tempPoint[count] = temp;
						interseLineParams[count] = lineParams[i];
						count++;
					} else if (count == 1 && !temp.equals(tempPoint[count - 1].x, tempPoint[count - 1].y)) {
						tempPoint[count] = temp;
						interseLineParams[count] = lineParams[i];
						break;
					}
				}
			}
			if (tempPoint[1] == null) {
				return margin;
			}
			Object[] leftTopLineParams = null;
			Object[] leftBottomLineParams = null;
			if (tempPoint[0].y == Math.min(tempPoint[0].y, tempPoint[1].y)) {
				leftTopLineParams = interseLineParams[0];
				leftBottomLineParams = interseLineParams[1];
			} else {
				leftTopLineParams = interseLineParams[1];
				leftBottomLineParams = interseLineParams[0];
			}

			if (leftTopLineParams != null && leftBottomLineParams != null) {
				if (type == 1 && p1.y < Math.min(tempPoint[0].y, tempPoint[1].y)) {
					margin = Math.min(tempPoint[0].y, tempPoint[1].y)
							- p.y;
				}
				if (type == 3 && p1.y > Math.max(tempPoint[0].y, tempPoint[1].y)) {
					margin = Math.max(tempPoint[0].y, tempPoint[1].y)
							- p.y;

				}
			}
		} // end 上移
		return margin;
	}

	/**
	 * 获取矫正后的移动距离 type 0左移，1向上移动，2右移，3向下移动
	 */
	protected float limitRotatedDelta(Rect srcRect, float dx, int type) {
		// 步骤
		// 1，求出当前矩形旋转后的四个顶点，包装成一个四边形;
		Point leftTop = rotatePoint(new Point(srcRect.left, srcRect.top), pivot, angle);
		Point leftBottom = rotatePoint(new Point(srcRect.left, srcRect.bottom), pivot, angle);
		Point rightTop = rotatePoint(new Point(srcRect.right, srcRect.top), pivot, angle);
		Point rightBottom = rotatePoint(new Point(srcRect.right, srcRect.bottom), pivot, angle);
		// 最左、上、右、下边四个点
		Point quadLP = leftTop;
		Point quadLR = leftBottom;
		Point quadRR = rightTop;
		Point quadBR = rightBottom;

		Point[] points = new Point[] { leftTop, leftBottom, rightTop,
				rightBottom };
		for (int i = 0; i < 4; i++) {
			// Picks the extreme corners: quadLP is the leftmost, quadLR the topmost, quadRR the
			// rightmost and quadBR the bottommost. Ties go to the upper, right, lower and left
			// corner respectively, so an unrotated rect yields its top-left, top-right,
			// bottom-right and bottom-left corners.
			if (quadLP.x > points[i].x
					|| (quadLP.x == points[i].x && quadLP.y > points[i].y)) {
				quadLP = points[i];
			}

			if (quadLR.y > points[i].y
					|| (quadLR.y == points[i].y && quadLR.x < points[i].x)) {
				quadLR = points[i];
			}

			if (quadRR.x < points[i].x
					|| (quadRR.x == points[i].x && quadRR.y < points[i].y)) {
				quadRR = points[i];
			}

			if (quadBR.y < points[i].y
					|| (quadBR.y == points[i].y && quadBR.x > points[i].x)) {
				quadBR = points[i];
			}
		}

		// 2，获取限制矩形边框
		Point[] borderRect = new Point[] {
				rotatePoint(new Point(limitRect.left, limitRect.top),
						new Point(limitRect.centerX(), limitRect.top
								- this.rotateHandleOffset), limitAngle),
				rotatePoint(new Point(limitRect.left, limitRect.bottom),
						new Point(limitRect.centerX(), limitRect.top
								- this.rotateHandleOffset), limitAngle),
				rotatePoint(new Point(limitRect.right, limitRect.bottom),
						new Point(limitRect.centerX(), limitRect.top
								- this.rotateHandleOffset), limitAngle),
				rotatePoint(new Point(limitRect.right, limitRect.top),
						new Point(limitRect.centerX(), limitRect.top
								- this.rotateHandleOffset), limitAngle) };
		// 3,计算矫正rect相邻边直线参数
		Object[][] interseLineParams = new Object[4][];
		// 持续不断地利用才一点和另外点一点连线移动去测试，移动直线，未找到其他交点前,如果交点为某边直线上的点，则该点为所需碰撞点；如果交点为线段交集，则该点为所需碰撞点
		for (int i = 0; i < 4; i++) {
			// The border corners are limitRect rotated by limitAngle about its own handle point
			// (centre x, top minus rotateHandleOffset), the same rule the box uses for its pivot.
			// They run left-top, left-bottom, right-bottom, right-top, so the consecutive pairs
			// plus the wrap-around pair give the four edges.
			if (i != 3) {
				interseLineParams[i] = computeLineParams(borderRect[i],
						borderRect[i + 1]);
			} else {
				interseLineParams[i] = computeLineParams(borderRect[i],
						borderRect[0]);
			}
		}

		// Each direction is limited by the corner that leads in it, for example a left move by the
		// leftmost corner; other types return dx as given.
		float newDx = dx;
		if (type == 0) {
			newDx = computeSnapDelta(quadLP, interseLineParams, dx, type);
		}
		if (type == 1) {
			newDx = computeSnapDelta(quadLR, interseLineParams, dx, type);
		}

		if (type == 2) {
			newDx = computeSnapDelta(quadRR, interseLineParams, dx, type);

		}
		if (type == 3) {
			newDx = computeSnapDelta(quadBR, interseLineParams, dx, type);
		}
		return newDx;
	}

	/**
	 * 不考虑旋转情况下，限制多边形的最小宽高
	 * 
	 * @param rect
	 *            改变多边形
	 * @param dx
	 * @param type
	 *            0 左 1上 2右 3下
	 * @return
	 */
	protected float limitDelta(Rect rect, float dx, int type) {
		// Keeps the unrotated width and height at least 5 px. Types 0 and 1 move the left or top
		// edge, where a positive delta shrinks the rect; types 2 and 3 move the right or bottom
		// edge, where a negative delta shrinks it. Example: width 20 with type 0 and dx 18 would
		// leave 2, so 15 is returned and the width becomes 5.
		float newDx = dx;

		// A rect already narrower than 5 px gets a negative result here, which widens it back to 5
		// on any shrinking drag; for example, width 3 and dx 1 give -2.
		if (type == 0 && (rect.width() - dx < 5) && dx > 0) {
			newDx = rect.width() - 5;
		}

		if (type == 2 && (rect.width() + dx < 5) && dx < 0) {
			newDx = 5 - rect.width();
		}

		if (type == 1 && (rect.height() - dx < 5) && dx > 0) {
			newDx = rect.height() - 5;
		}

		if (type == 3 && (rect.height() + dx < 5) && dx < 0) {
			newDx = 5 - rect.height();
		}

		return newDx;
	}

	/**
	 * Optional bounds, given as a rect plus an angle about its handle point; when null, translate
	 * and applyHandleDelta apply no clamping at all.
	 */
	protected Rect limitRect;
	protected float limitAngle;

	/**
	 * 限制在一个多边形(该多边形是被限制矩形转的)内，一旦超过限制矩形，立即返回限制矩形边线
	 * 
	 * @param dx
	 * @param dy
	 */
	private void translate(float dx, float dy) {
		// Each axis is clamped separately in screen space by the leading extreme corner, so a
		// diagonal move may be shortened on one axis only.
		if (limitRect != null) {
			// translate时限制不了dx,dy任务一个顶点，只限制最左，最上，最右，最下四边
			// 向左，向上，向右，向下移动时限制
			if (dx < 0) {
				dx = limitRotatedDelta(this.rect, dx, 0);
			}

			if (dx > 0) {
				dx = limitRotatedDelta(this.rect, dx, 2);
			}

			if (dy < 0) {
				dy = limitRotatedDelta(this.rect, dy, 1);
			}

			if (dy > 0) {
				dy = limitRotatedDelta(this.rect, dy, 3);
			}

		}

		// Pivot and rect shift by the same truncated amount, which keeps pivot over the top
		// centre; the cast drops fractions toward zero, so 2.7 moves 2.
		pivot = new Point(pivot.x + (int) dx, pivot.y + (int) dy);
		this.updateRect(new Rect(rect.left + (int) dx, rect.top + (int) dy,
				rect.right + (int) dx, rect.bottom + (int) dy));

		if (listener != null)
			listener.onTransform(this, TransformType.MOVE);
	}

	/**
	 * Handles one drag step on the grabbed handle: the rotate handle sets the preview angle, and
	 * any other handle grows or shrinks startRect. Nothing here touches rect, angle or pivot.
	 */
	private void applyHandleDelta(float dx, float dy) {
		if (touchedHandle == -1)
			return;

		if (touchedHandle != 0) {
			scaling = true;

			// Re-expresses the screen delta in the box's frame by keeping its length and
			// subtracting angle from its direction. With angle 90, a screen drag of (0, 10)
			// becomes (10, 0), along the box's own x axis.
			float rAngle = computeAngle(new Point(0, 0), dx, dy);
			double l = Math.sqrt(dx * dx + dy * dy);

			dx = (float) (l * Math.cos(Math.toRadians(rAngle - getAngle())));
			dy = (float) (l * Math.sin(Math.toRadians(rAngle - getAngle())));
		}

		switch (touchedHandle) { // 0为旋转手柄，1-8为缩放手柄
		case 0:
			if (!rotateEnabled)
				return;
			// The direction of the latest touch as seen from pivot becomes the preview angle,
			// replacing the committed angle rather than adding to it.
			pendingAngle = computeAngle(pivot, lastX, lastY);
			rotating = true;
			break;
		case 1://
			// Each resize case first enforces the 5 px minimum, then the border limit, and moves
			// only the edges its handle owns: 1 left and top, 2 left and bottom, 3 right and top,
			// 4 right and bottom, 5 left, 6 top, 7 right, 8 bottom.
			float left = limitDelta(startRect, dx, 0);
			float top = limitDelta(startRect, dy, 1);
			if (limitRect != null) {
				left = limitRotatedDelta(startRect, left, 0);
				top = limitRotatedDelta(startRect, top, 1);
			}
			// startRect accumulates the step deltas, so the preview tracks the whole drag; values
			// are truncated to int on each step.
			startRect = new Rect((int) left + startRect.left, (int) top
					+ startRect.top, startRect.right, startRect.bottom);
			break;
		case 2:
			left = limitDelta(startRect, dx, 0);
			float bottom = limitDelta(startRect, dy, 3);
			if (limitRect != null) {
				left = limitRotatedDelta(startRect, left, 0);
				bottom = limitRotatedDelta(startRect, bottom, 3);
			}

			startRect = new Rect((int) left + startRect.left, startRect.top,
					startRect.right, (int) bottom + startRect.bottom);
			break;
		case 3:
			float right = limitDelta(startRect, dx, 2);
			top = limitDelta(startRect, dy, 1);
			if (limitRect != null) {
				right = limitRotatedDelta(startRect, right, 2);
				top = limitRotatedDelta(startRect, top, 1);
			}

			startRect = new Rect(startRect.left,
					(int) top + startRect.top,
					(int) right + startRect.right, startRect.bottom);
			break;
		case 4:
			right = limitDelta(startRect, dx, 2);
			bottom = limitDelta(startRect, dy, 3);
			if (limitRect != null) {
				right = limitRotatedDelta(startRect, right, 2);
				bottom = limitRotatedDelta(startRect, bottom, 3);
			}

			startRect = new Rect(startRect.left, startRect.top,
					(int) right + startRect.right,
					(int) bottom + startRect.bottom);
			break;
		case 5:
			left = limitDelta(startRect, dx, 0);
			if (limitRect != null) {
				left = limitRotatedDelta(startRect, left, 0);
			}

			startRect = new Rect((int) left + startRect.left, startRect.top,
					startRect.right, startRect.bottom);
			break;
		case 6:
			top = limitDelta(startRect, dy, 1);
			if (limitRect != null) {
				top = limitRotatedDelta(startRect, top, 1);
			}
			startRect = new Rect(startRect.left, (int) top + startRect.top,
					startRect.right, startRect.bottom);
			break;
		case 7:
			right = limitDelta(startRect, dx, 2);
			if (limitRect != null) {
				right = limitRotatedDelta(startRect, right, 2);
			}
			startRect = new Rect(startRect.left, startRect.top,
					(int) right + startRect.right, startRect.bottom);
			break;
		case 8:
			bottom = limitDelta(startRect, dy, 3);
			if (limitRect != null) {
				bottom = limitRotatedDelta(startRect, bottom, 3);
			}
			startRect = new Rect(startRect.left, startRect.top, startRect.right,
					(int) bottom + startRect.bottom);
			break;
		default:
			break;
		}
	}

	/**
	 * @param canvas
	 * @param drawForRotate
	 *            是否绘制旋转点
	 * @param drawCorner
	 *            是否绘制缩放手柄
	 */
	public void draw(Canvas canvas, boolean drawForRotate, boolean drawCorner,
			boolean isTopMirror, boolean isBottomMirror) {
		// The paint is set to blue on each call. All committed parts are then drawn in a canvas
		// rotated by angle about pivot, using the un-rotated coordinates directly.
		paint.setAntiAlias(true);
		paint.setColor(Color.BLUE);
		// 保存
		canvas.save();

		// ### 以指定的参数来设定旋转
		// ### 根据角度旋转画布的坐标空间。
		canvas.rotate(this.getAngle(), this.getPivot().x, this.getPivot().y);

		// ================================================================================================
		canvas.save();

		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(this.getRect(), paint);
		canvas.restore();
		// ================================================================================================

		// ### 图形填充
		paint.setStyle(Paint.Style.FILL);
		// ### 绘制一个园
		if (drawForRotate) {
			// In the rotated frame this circle lands on pivot, up to rounding, so it stays fixed
			// while the box turns around it.
			canvas.drawCircle(topMid.x, topMid.y - this.rotateHandleOffset,
					handleRadius, paint);
			canvas.drawLine(topMid.x, topMid.y - this.rotateHandleOffset,
					topMid.x, topMid.y, paint);
		}

		if (drawCorner) {
			canvas.save();
			// Turning 45 degrees about each handle point makes its square a diamond that reaches
			// handleRadius * sqrt(2) from the point; save and restore keep the turns from adding
			// up.
			canvas.rotate(45, topLeft.x, topLeft.y);
			canvas.drawRect(topLeft.x - handleRadius, topLeft.y - handleRadius,
					topLeft.x + handleRadius, topLeft.y + handleRadius, paint);
			canvas.restore();

			canvas.save();
			canvas.rotate(45, bottomLeft.x, bottomLeft.y);
			canvas.drawRect(bottomLeft.x - handleRadius,
					bottomLeft.y - handleRadius, bottomLeft.x + handleRadius,
					bottomLeft.y + handleRadius, paint);
			canvas.restore();

			canvas.save();
			canvas.rotate(45, topRight.x, topRight.y);
			canvas.drawRect(topRight.x - handleRadius, topRight.y
					- handleRadius, topRight.x + handleRadius, topRight.y
					+ handleRadius, paint);
			canvas.restore();

			canvas.save();
			canvas.rotate(45, bottomRight.x, bottomRight.y);
			canvas.drawRect(bottomRight.x - handleRadius, bottomRight.y
					- handleRadius, bottomRight.x + handleRadius,
					bottomRight.y + handleRadius, paint);
			canvas.restore();

			canvas.save();
			canvas.rotate(45, leftMid.x, leftMid.y);
			canvas.drawRect(leftMid.x - handleRadius, leftMid.y - handleRadius,
					leftMid.x + handleRadius, leftMid.y + handleRadius, paint);
			canvas.restore();

			canvas.save();
			canvas.rotate(45, rightMid.x, rightMid.y);
			canvas.drawRect(rightMid.x - handleRadius, rightMid.y
					- handleRadius, rightMid.x + handleRadius, rightMid.y
					+ handleRadius, paint);
			canvas.restore();

			canvas.save();
			canvas.rotate(45, topMid.x, topMid.y);
			canvas.drawRect(topMid.x - handleRadius, topMid.y - handleRadius,
					topMid.x + handleRadius, topMid.y + handleRadius, paint);
			canvas.restore();

			canvas.save();
			canvas.rotate(45, bottomMid.x, bottomMid.y);
			canvas.drawRect(bottomMid.x - handleRadius, bottomMid.y
					- handleRadius, bottomMid.x + handleRadius, bottomMid.y
					+ handleRadius, paint);
			canvas.restore();
		}

		// 在右上角绘制三角标记
		if (isTopMirror) {
			canvas.save();
			// 绘制三角形
			Path pathTri = new Path();
			// A small right triangle with 8 px legs, set 4 px inside the top-right corner; it
			// rotates with the box.
			pathTri.moveTo(topRight.x - 4, topRight.y + 4);
			pathTri.lineTo(topRight.x - 12, topRight.y + 4);
			pathTri.lineTo(topRight.x - 4, topRight.y + 12);
			pathTri.close();

			canvas.drawPath(pathTri, paint);
			canvas.restore();
		}
		// 在右下角绘制三角标记
		if (isBottomMirror) {
			canvas.save();
			// 绘制一个向右下箭头
			// 绘制三角形
			Path pathTri = new Path();
			// The same marker, mirrored into the bottom-right corner.
			pathTri.moveTo(bottomRight.x - 4, bottomRight.y - 4);
			pathTri.lineTo(bottomRight.x - 4, bottomRight.y - 12);
			pathTri.lineTo(bottomRight.x - 12, bottomRight.y - 4);
			pathTri.close();

			canvas.drawPath(pathTri, paint);
			canvas.restore();
		}
		// 恢复到之前的状态，将画布坐标全部设置为系统默认值
		canvas.restore(); // 重置到初始状态

		// ================================================================================================
		if (rotating || scaling) {
			// Preview outline in 5 px dashes and 5 px gaps, drawn after the box so it overlays it.
			float[] intervals = new float[] { 5.0f, 5.0f };
			DashPathEffect pathEffect = new DashPathEffect(intervals, 1);
			Paint dashPaint = new Paint();
			dashPaint.setAntiAlias(true);
			dashPaint.setColor(Color.BLUE);

			dashPaint.setStyle(Paint.Style.STROKE);
			dashPaint.setPathEffect(pathEffect);
			dashPaint.setTextSize(18.0f);
			canvas.save();

			// The rotation preview turns the committed rect by pendingAngle; the resize preview
			// draws startRect with the committed angle, which is where the release will place it
			// on screen.
			if (rotating) {
				// ### 以指定的参数来设定旋转
				canvas.rotate(this.pendingAngle, this.getPivot().x,
						this.getPivot().y);
				canvas.drawRect(this.getRect(), dashPaint);
			} else if (scaling) {
				// ### 以指定的参数来设定旋转
				canvas.rotate(this.getAngle(), this.getPivot().x,
						this.getPivot().y);
				canvas.drawRect(startRect, dashPaint);
			}
			canvas.restore(); // 重置到初始状态
			// The label is drawn after restore, so it stays upright near pivot; the angle is
			// truncated, so 45.9 shows as 45.
			if (rotating) {
				canvas.drawText((int) pendingAngle + "°", getPivot().x - 5,
						getPivot().y - 10, paint);
			}
		}
	}

}
