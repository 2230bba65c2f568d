/*
 * Models a circular arc guide built from a center, a start point on the circle, an end point
 * snapped onto the circle, a whole-degree sweep and a direction flag. Setting the start point
 * fixes the radius and the square drawing bounds, and records the two circle points a quarter turn
 * from the start. Moving the end point re-derives the sweep and direction and may lock the end
 * onto those corner points. updateAngles turns the result into the start angle Canvas.drawArc
 * needs, while setPoints orders points lying on the arc so getParts can cut it into consecutive
 * sub-arcs.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ArcStroke extends Stroke {

	protected PointF center = new PointF();

	/**
	 * Receives the points where the line through the center, perpendicular to the start radius,
	 * meets the circle; setEndPoint uses them as quarter-turn lock targets.
	 */
	protected LinkedList<PointF> points = new LinkedList<PointF>();

	protected float radius;
	
	/**
	 * Square enclosing the whole circle, rebuilt by setStartPoint and used both for drawArc and
	 * for updateBounds.
	 */
	protected RectF bounds2 = new RectF();

	/**
	 * Degrees from the positive x axis, in the form Canvas.drawArc takes as its start angle.
	 */
	protected int startAngle;

	protected int sweepAngle;

	protected boolean clockwise = true;
	
	// the point(s) that the anchor point should adhere to when changing its angle
	protected LinkedList<PointF> cornerPoints = new LinkedList<PointF>();

	public ArcStroke(int width, int color, Transform2D transform) {
		super(width, color, transform);
	}

	public ArcStroke(DataInputStream in) throws IOException {
		// After the base data, fields are read in exactly the order write emits them after its
		// version int, so both methods must change together.
		super(in);
		int version = in.readInt();
		if (version < 1 || version > 2)
			throw new IOException("Unknown stroke version!");

		color = in.readInt();
		strokeWidth = in.readInt();
		setWidthAndColor(strokeWidth, color);

		sweepAngle = in.readInt();

		clockwise = in.readBoolean();

		// The center must be set before the start point, because setStartPoint derives the radius
		// and bounds from it; restoreState then needs that circle to snap the end point.
		setCenter(new PointF(in.readFloat(), in.readFloat()));
		setStartPoint(new PointF(in.readFloat(), in.readFloat()));
		
		restoreState(new PointF(in.readFloat(), in.readFloat()), clockwise, sweepAngle);
	}
	
	public void setCenter(PointF point) {
		copyPoint(center, point);
	}
	
	public PointF getCenter() {
		return center;
	}

	@Override
	public void setStartPoint(PointF point) {
		super.setStartPoint(point);
		// The perpendicular to the start radius through the center meets the circle 90 degrees
		// either side of the start point.
		MeasureLine perp = MeasureLine.perpendicular(createLine(startPoint, center), center);
		// A new start point drops any tracking of a sweep that went past 90 degrees.
		pendingArc = null;
		radius = distance(startPoint, center);
		intersectLineCircle(perp, this, points);
		bounds2 = new RectF(center.x - radius, center.y - radius, center.x + radius, center.y + radius);
	}
	
	public float getRadius() {
		return radius;
	}
	
	/**
	 * Keeps the stored sweep and direction instead of recomputing them, and only snaps the end
	 * point onto the circle along the line from the center.
	 */
	public void restoreState(PointF point, boolean clockwise, int sweepAngle) {
		this.sweepAngle = sweepAngle;
		this.clockwise = clockwise;
		MeasureLine line = createLine(center, point);
		List<PointF> intersections = new ArrayList<PointF>();
		if (intersectLineCircle(line, this, intersections)) {
			super.setEndPoint(nearestPoint(intersections, point));
			updateAngles();
		}
	}
	
	/**
	 * return nearest point in given list to the given point
	 */
	protected PointF nearestPoint(List<PointF> points, PointF point) {
		// Ties keep the earlier point because the comparison is strict; a null or empty list
		// yields a new point at (0, 0).
		if (points != null && points.size() != 0) {
			PointF result = null;
			result = points.get(0);
			float distance = distance(result, point);
			int index = 0;
			for (int i = 1; i < points.size(); i++) {
				if (distance(points.get(i), point) < distance) {
					index = i;
					distance = distance(points.get(i), point);
				}
			}
			result = points.get(index);
			return result;
		} else {
			return new PointF();
		}
	}

	/**
	 * set sweep angle by arc location, such at it goes through the given point,
	 * the point should be on the circle
	 */
	public void setEndPoint(PointF point, boolean clockwise) {
		this.clockwise = clockwise;
		MeasureLine line = createLine(center, point);
		List<PointF> intersections = new ArrayList<PointF>();
		if (intersectLineCircle(line, this, intersections)) {
			super.setEndPoint(nearestPoint(intersections, point));
			sweepAngle = computeSweep(startPoint, endPoint, true);
			updateAngles();
		}
	}

	/**
	 * Takes the angle at the center between the two points, then checks which side of the chord
	 * from→to the point opposite from lies on; when that side disagrees with clockwise the
	 * complement is used, so 100 becomes 260. Equal points give 0.
	 */
	private int computeSweep(PointF from, PointF to, boolean guard) {
		int sweep;
		if ((from.x == to.x) && (from.y == to.y)) {
			sweep = 0;
		} else {
			sweep = MeasureLine.angleBetween(from, center, to);
			PointF point = findMidArcPoint(from);
			boolean sideFound = isOnSide(from, to, point, guard);
			if (clockwise != sideFound) {
				sweep = (int) (360 - sweep);
			}
		}
		return sweep;
	}

	/**
	 * set sweep angle by arc location, such at it goes through the given point,
	 * the point should be on the circle
	 */
	@Override
	public void setEndPoint(PointF point) {
		MeasureLine line = createLine(center, point);
		List<PointF> intersections = new ArrayList<PointF>();
		if (intersectLineCircle(line, this, intersections)) {
			super.setEndPoint(nearestPoint(intersections, point));
			int angle = MeasureLine.angleBetween(startPoint, center, endPoint);
			
			if (angle > 90 && pendingArc == null) {
				PointF inner = new PointF();
				PointF inner2 = new PointF();
				PointF outer = new PointF();
				for (PointF turnPoint : points) {
					if (isOnArc(turnPoint, false)) {
						pendingArc = createLine(center, turnPoint);
						ArcStroke.copyPoint(inner, turnPoint);
					} else {
						ArcStroke.copyPoint(outer, turnPoint);
					}
				}
				PointF mid = findMidArcPoint(startPoint);
				cornerPoints.clear();
				cornerPoints.add(inner);
				cornerPoints.add(mid);
				cornerPoints.add(outer);
			} else if (angle < 90) {
				// Dragging back under 90 with a small sweep drops the recorded radius and its
				// corner points.
				if (sweepAngle < 90 && pendingArc != null) {
					pendingArc = null;
					cornerPoints.clear();
				}
				
				// Between 30 and 90 degrees only the nearest quarter-turn point is kept as a lock
				// target; under 30 nothing is locked.
				if (sweepAngle > 30 && sweepAngle < 90 && cornerPoints.isEmpty()){
					cornerPoints.clear();
					cornerPoints.add(nearestPoint(points, point));
				} else if (sweepAngle < 30){
					cornerPoints.clear();
				}
			}
			
			if (pendingArc == null) {
				sweepAngle = angle;
				clockwise = computeDirection(true);
				updateAngles();
			} else {
				// Measured from the recorded radius: past 90 means the end has gone beyond the
				// half turn, so an angle of 120 becomes a sweep of 240; a sweep already over 270
				// with a small chord angle closes to a full 360.
				int angle2 = MeasureLine.angleBetween(pendingArc.endPoint, center, endPoint);
				if (angle2 > 90) {
					sweepAngle = (int) (360 - angle);
				} else if (sweepAngle > 270 && angle < 90) {
					sweepAngle = 360;
				} else {
					sweepAngle = angle;
				}
				clockwise = computeDirection(true);
				updateAngles();
			}
		}
	}

	/**
	 * getPoints returns this list itself, so later setPoints calls change what callers already
	 * hold.
	 */
	protected LinkedList<PointF> sortedPoints = new LinkedList<PointF>();
	
	protected PointF sortOrigin = new PointF();
	
	@Override
	public List<PointF> getPoints() {
		return sortedPoints;
	}

	@Override
	public void setPoints(List<PointF> points) {
		// A partial arc always includes its own end points and sorts from the start point; points
		// failing the strict on-arc test and duplicates by samePoint are skipped.
		sortedPoints.clear();
		if (sweepAngle < 360) {
			sortedPoints.add(getStartPoint());
			sortedPoints.add(getEndPoint());
			copyPoint(sortOrigin, startPoint);
		}

		for (PointF point : points) {
			if (containsPoint(point)) {
				boolean found = false;
				for (PointF tempPoint : sortedPoints) {
					if (samePoint(tempPoint, point)) {
						found = true;
						break;
					}
				}
				if (!found)
					sortedPoints.add(point);
			}
		}
		
		if (sortedPoints.size() == 0) {
			return;
		}
		
		// For a full circle the sort origin is kept unless it is still (0, 0), in which case the
		// first collected point becomes the origin.
		if (sortOrigin.x == 0 && sortOrigin.y == 0 &&  sweepAngle >= 360) { // stroke is a circle
			copyPoint(sortOrigin, sortedPoints.get(0));
		}
		
		PointF[] pointsArray = new PointF[sortedPoints.size()];
		for (int i = 0; i < pointsArray.length; i++)
			pointsArray[i] = sortedPoints.get(i);
		// Points are ordered by their sweep from the origin with the guard off, so the order
		// follows the arc direction.
		Arrays.sort(pointsArray, new PointAngleComparator());
		sortedPoints.clear();
		for (int i = 0; i < pointsArray.length; i++)
			sortedPoints.add(pointsArray[i]);
		
		// Repeating the first point lets the last part close the circle.
		if (sortedPoints.size() >= 2 && sweepAngle >= 360) { // stroke is a circle
			sortedPoints.add(sortedPoints.get(0));
		}
	}
	
	@Override
	protected List<Stroke> getParts() {
		// Each consecutive pair becomes a sub-arc sharing this center and direction; with fewer
		// than two points the stroke itself is the single part.
		List<Stroke> parts = new ArrayList<Stroke>();
		for (int i = 1; i < sortedPoints.size(); i++) {
			ArcStroke segment = new ArcStroke(strokeWidth, color, lastPoint);
			segment.setCenter(center);
			segment.setStartPoint(sortedPoints.get(i - 1));
			segment.setEndPoint(sortedPoints.get(i), clockwise);
			parts.add(segment);
		}
		
		if (sortedPoints.size() < 2) {
			parts.add(this);
		}

		return parts;
	}
	
	private class PointAngleComparator implements Comparator {
		@Override
		public int compare(Object object1, Object object2) {
			return compareAngle((PointF) object1, (PointF) object2);
		}
		
		public final int compareAngle(PointF p1, PointF p2) {
			return computeSweep(sortOrigin, p1, false) - computeSweep(sortOrigin, p2, false);
		}
	}

	/**
	 * Returns the diametrically opposite point, the other crossing of the line through point and
	 * center; if no crossing differs from point, a copy of point is returned.
	 */
	private PointF findMidArcPoint(PointF point) {
		MeasureLine line = createLine(point, center);
		PointF mid = new PointF();
		copyPoint(mid, point);
		List<PointF> intersections = new ArrayList<PointF>();
		intersectLineCircle(line, this, intersections);
		for (PointF p : intersections) {
			if (!samePoint(p, point)) {
				copyPoint(mid, p);
			}
		}
		return mid;
	}

	private void updateAngles() {
		// locking point
		if (sweepAngle >= 90 - 3 && sweepAngle <= 90 + 3
				&& cornerPoints.size() > 0) {
			super.setEndPoint(cornerPoints.get(0));
			sweepAngle = 90;
		} else if (sweepAngle >= 180 - 3 && sweepAngle <= 180 + 3
				&& cornerPoints.size() > 1) {
			super.setEndPoint(cornerPoints.get(1));
			sweepAngle = 180;
		} else if (sweepAngle >= 270 - 3 && sweepAngle <= 270 + 3
				&& cornerPoints.size() > 2) {
			super.setEndPoint(cornerPoints.get(2));
			sweepAngle = 270;
		}
		
		// update start angle
		PointF refPoint = startPoint;
		if (!clockwise) {
			refPoint = endPoint;
		}
		startAngle = MeasureLine.angleBetween(refPoint, center, new PointF(
				center.x + radius, center.y));
		// angleBetween gives an unsigned angle, so points above the center are mirrored: 45 above
		// becomes 315.
		if (refPoint.y < center.y) {
			startAngle = 360 - startAngle;
		}
		
	}

	/**
	 * Radius to the quarter-turn point passed when the sweep first exceeded 90; null while no such
	 * crossing is tracked.
	 */
	protected MeasureLine pendingArc;

	// computes arc direction
	private boolean computeDirection(boolean guard) {
		PointF midPoint = getArcMidpoint();
		boolean direction = isOnSide(startPoint, midPoint, endPoint, guard);
		return direction;
	}

	private boolean isOnSide(PointF pointA, PointF pointB, PointF pointC,
			boolean guard) {
		// At exactly 180 or 360 the turn is ambiguous, so the guard keeps the current direction.
		if (guard && (sweepAngle == 180 || sweepAngle == 360)) {
			return clockwise;
		}
		// Cross product of AB and BC; positive means true, zero falls back to the current
		// direction, negative means false.
		float direction = ((pointB.x - pointA.x) * (pointC.y - pointB.y))
				- ((pointB.y - pointA.y) * (pointC.x - pointB.x));
		return (direction > 0) ? true : direction == 0 ? clockwise : false;
	}

	/**
	 * Halves the larger of the horizontal and vertical chord extents with integer division (7
	 * gives 3), takes the two circle points at that coordinate and picks one by the non-strict
	 * on-arc test.
	 */
	public PointF getArcMidpoint() {
		int xDiff = (int) Math.abs(startPoint.x - endPoint.x);
		int yDiff = (int) Math.abs(startPoint.y - endPoint.y);
		List<PointF> pointsCanditates = new ArrayList<PointF>();
		if (xDiff > yDiff) {
			float midX = Math.min(startPoint.x, endPoint.x) + (xDiff / 2);
			float offset = yOffsetAtX(midX);
			PointF point5 = new PointF(midX, -offset + center.y);
			onPointMoved(point5);
			pointsCanditates.add(point5);
			PointF point6 = new PointF(midX, offset + center.y);
			onPointMoved(point6);
			pointsCanditates.add(point6);
		} else {
			float midY = Math.min(startPoint.y, endPoint.y) + (yDiff / 2);
			float offset = xOffsetAtY(midY);
			PointF point5 = new PointF(-offset + center.x, midY);
			onPointMoved(point5);
			pointsCanditates.add(point5);
			PointF point6 = new PointF(offset + center.x, midY);
			onPointMoved(point6);
			pointsCanditates.add(point6);
		}
		PointF midPoint = new PointF();
		for (PointF point : pointsCanditates) {
			boolean onLonger = isOnArc(point, false);
			// Sweeps up to 180 accept a candidate that passes the test, sweeps from 180 up one
			// that fails it, and exactly 180 takes the first; if none is accepted the midpoint
			// stays at (0, 0).
			if (sweepAngle <= 180 && onLonger || sweepAngle >= 180 && !onLonger) {
				copyPoint(midPoint, point);
				break;
			}
		}
		// For sweeps over 180 the chosen point lies off the arc, so its opposite point is
		// returned.
		if (sweepAngle > 180) {
			PointF point = findMidArcPoint(midPoint);
			return point;
		}
		return midPoint;
	}
	
	@Override
	protected boolean isClosedShape() {
		// Sweeps of 4 degrees or less count as not closed.
		return sweepAngle > 4;
	}
	
	public boolean isNearCenter(PointF point) {
		return isNearPoint(center, radius + hitRadius, point);
	}
	
	/** true if the given line intersects the receiver at all */
	public boolean intersects(PointF from, PointF to) {
		MeasureLine line = createLine(center, from);
		return isValidWith(line, from, to);
	}
	
	@Override
	public boolean isValidWith(Stroke other, PointF from, PointF to) {
		// Checked in order: handle drag on a partial arc, snapping to the center within hitRadius,
		// then snapping to a crossing with a line near from; each hit writes the result into to.
		if (other == null) {
			return intersects(from, to);
		}
		
		if (sweepAngle < 360 && dragHandle(from, to)) {
			return true;
		}
		
		if (isNearPoint(center, hitRadius, from)) {
			copyPoint(to, center);
			return true; 
		}
		
		if (!(other instanceof MeasureLine)) {
			return false;
		}
		
		MeasureLine line = (MeasureLine) other;
		List<PointF> intersections = new ArrayList<PointF>();
		if (intersectLineCircle(line, this, intersections)) {
			for (PointF pointCandidate : intersections) {
				if (isNearPoint(pointCandidate, hitRadius, from)) {
					copyPoint(to, pointCandidate);
					onPointMoved(to);
					return true;
				}
			}
		}
		
		return false;
	}
	
	public boolean isOnArc(PointF point, boolean strict) {
		boolean onCircle = true;
		if (strict) {
			// The strict test also requires the distance to the center to nearly equal the radius.
			float distance = (float) Math.sqrt((point.x - center.x) * (point.x - center.x) + (point.y - center.y) * (point.y - center.y));
			onCircle = nearlyEqual(distance, radius);
		}
		
		if (!onCircle) {
			return false;
		} else if (sweepAngle == 360) {
			return true;
		} else {
			List<PointF> ips = new ArrayList<PointF>();
			// The segment from center to point crosses the chord start→end only on the side the
			// chord cuts off, so that crossing means on the arc for sweeps up to 180 and off it
			// beyond.
			boolean crossLongPath = intersectShapes(
					createLine(startPoint, endPoint),
					createLine(center, point), ips);
			if (sweepAngle > 180) {
				return !crossLongPath;
			} else {
				return crossLongPath;
			}
		}
	}

	@Override
	public boolean containsPoint(PointF point) {
		return isOnArc(point, true);
	}

	/**
	 * Half-chord width at a given y; Java returns NaN when y lies farther from the center than the
	 * radius.
	 */
	protected float xOffsetAtY(float y) {
		return (float) Math.sqrt(radius * radius - (y - center.y)
				* (y - center.y));
	}

	protected float yOffsetAtX(float x) {
		return (float) Math.sqrt(radius * radius - (x - center.x)
				* (x - center.x));
	}
	
	@Override
	public void drawHandles(Canvas canvas, PointF activePoint) {
		// no-op
	}

	@Override
	public void draw(Canvas canvas) {
		// Guide view: center, radius label, end radius, the arc in guide paint and the angle mark.
		drawPoint(canvas, center);
		if (!nearlyEqual(startPoint.x, 0) && !nearlyEqual(startPoint.y, 0)) {
			drawRadiusLabel(canvas, startPoint);
		}
		if (!nearlyEqual(endPoint.x, 0) && !nearlyEqual(endPoint.y, 0)) {
			drawSegment(canvas, endPoint, center);
		}
		
		if (!bounds2.isEmpty()) {
			canvas.drawArc(bounds2, startAngle, sweepAngle, false, guidePaint);
		}
		
		drawAngleMark(canvas, startPoint, center, endPoint, true, true, clockwise, sweepAngle);
	}
	
	public void drawRadiusLabel(Canvas canvas, PointF point) {
		if (point == null) {
			return;
		}
		drawPoint(canvas, center);
		drawSegment(canvas, center, point);
		String radiusText = "r: "
				+ String.valueOf(toCentimeters(distance(center, point)));
		drawLabel(canvas, center, point, radiusText);
	}

	@Override
	public void draw(Canvas canvas, RectF bounds) {
		// Draws the full arc with the stroke paint whatever bounds rectangle is passed.
		canvas.drawArc(bounds2, startAngle, sweepAngle, false, strokePaint);
	}
	
	public void drawArc(Canvas canvas) {
		canvas.drawArc(bounds2, startAngle, sweepAngle, false, guidePaint);
	}
	
	public void drawGuides(Canvas canvas) {
		if (sweepAngle < 360) {
			drawSegment(canvas, center, endPoint);
		}
		drawRadiusLabel(canvas, startPoint);
		drawPoint(canvas, center);
	}

	@Override
	protected void updateBounds() {
		bounds = new RectF(bounds2);
		// Grows the circle square by half the stroke width plus 2, using integer halving, so width
		// 5 insets by -4.
		bounds.inset(-(strokeWidth / 2 + 2), -(strokeWidth / 2 + 2));
		dirty = false;
		bounds.roundOut(boundsRect);
	}

	@Override
	public float distanceTo(float x, float y) {
		List<PointF> ips = new ArrayList<PointF>();
		PointF point = new PointF(x, y);
		float distance;
		// If the line from center to the point meets the arc, the distance to its first crossing
		// is used; otherwise the nearer end point, improved by the nearest circle crossing when
		// that crossing lies on the arc.
		if (intersectShapes(createLine(center, point), this, ips)) {
			distance = distance(ips.get(0), point);
		} else {
			MeasureLine line = createLine(center, point);
			distance = Math.min(distance(startPoint, point),
					distance(endPoint, point));
			if (intersectLineCircle(line, this, ips)) {
				PointF pFar = nearestPoint(ips, point);
				if (line.containsPoint(pFar) && containsPoint(pFar)) {
					distance = distance(pFar, point);
				} else if (containsPoint(pFar)) {
					distance = Math.min(distance, distance(pFar, point));
				}
			}
		}
		return distance;
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// A leading 1, then version 2, then the fields in the order the stream constructor reads
		// them.
		out.writeInt(1);

		out.writeInt(2);
		out.writeInt(color);
		out.writeInt(strokeWidth);

		out.writeInt(sweepAngle);
		out.writeBoolean(clockwise);
		
		out.writeFloat(center.x);
		out.writeFloat(center.y);
		
		out.writeFloat(startPoint.x);
		out.writeFloat(startPoint.y);
		
		out.writeFloat(endPoint.x);
		out.writeFloat(endPoint.y);
	}
}
