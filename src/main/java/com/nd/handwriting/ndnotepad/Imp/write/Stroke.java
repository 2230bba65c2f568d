/*
 * Provides the shared base for shape strokes drawn as lines or arcs: each shape keeps a start and
 * end point plus its own paint, and can be hit-tested at those end handles, split by a rectangle,
 * and intersected with another shape. Splitting asks a subclass for its parts through getParts,
 * picks the part nearest the rectangle's centre, trims the first and last parts around it and
 * reports the outcome through ShapeListener. Intersection first solves the full lines and circles
 * analytically, then keeps only points that both shapes report through containsPoint. The static
 * guidePaint and textPaint are shared by every instance, and hitRadius and the centimetre
 * conversions depend on PenTouchHandler.screenDpi at the time of the call.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class Stroke extends Element {
    /**
     * Dashed red paint for guides, shared by all strokes; its width is overwritten by every
     * setWidthAndColor call and briefly by drawPoint.
     */
    protected final static Paint guidePaint = new Paint();
    protected final static Paint textPaint = new Paint();
    /**
     * Reassigned by each construction through the first constructor to 0.15 cm in pixels, e.g. at
     * 254 dpi it is 254 * 0.15 / 2.54 = 15 px.
     */
    public static float hitRadius;

    static {
        guidePaint.setAntiAlias(true);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(Color.RED);
        guidePaint.setStrokeWidth(2);
        // Dash pattern of 5 px drawn, 5 px gap, with a phase of 1.
        float[] dots = {5, 5, 5, 5};
        PathEffect effect = new DashPathEffect(dots, 1);
        guidePaint.setPathEffect(effect);

        textPaint.setColor(Color.RED);
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        // The size of 18 matches the 18 px offset used for the label baseline in drawLabel.
        textPaint.setTextSize(18);
    }

    protected Paint strokePaint = new Paint();
    protected int strokeWidth = 0;
    protected int color = Color.BLACK;
    protected PointF startPoint = new PointF();
    protected PointF endPoint = new PointF();
    protected ShapeListener listener;

    /**
     * Always tags the element as a SHAPE; the initial point goes through addPoint before the paint
     * is configured.
     */
    protected Stroke(int strokeWidth, int color, Transform2D start) {
        super(ToolType.SHAPE);
        addPoint(start);
        setWidthAndColor(strokeWidth, color);
        hitRadius = toPixels(0.15f);
    }

    /**
     * Copies coordinates through setStartPoint and setEndPoint, so the copy owns its own PointF
     * objects and moving it later does not move other.
     */
    protected Stroke(Stroke other) {
        super(other);

        addPoint(other.lastPoint);
        setWidthAndColor(other.strokeWidth, other.color);

        setStartPoint(other.startPoint);
        setEndPoint(other.endPoint);
    }

    /**
     * Only sets the tool type; width, colour and both points keep their field initial values.
     */
    public Stroke(DataInputStream in) throws IOException {
        super(ToolType.SHAPE);
    }

    public abstract boolean isValidWith(Stroke other, PointF point, PointF endPoint);

    /**
     * Treats values at most 1 unit apart as equal, e.g. 10.0 and 11.0 match but 10.0 and 11.2 do
     * not.
     */
    protected static boolean nearlyEqual(float x, float y) {
        return withinTolerance(x, y, 1);
    }

    /**
     * Gives false when exactly one argument is null; otherwise each axis must match within one
     * unit.
     */
    public static boolean samePoint(PointF point1, PointF point2) {
        if (point1 == null && point2 != null)
            return false;
        if (point1 != null && point2 == null)
            return false;

        return nearlyEqual(point1.x, point2.x) && nearlyEqual(point1.y, point2.y);
    }

    protected static boolean withinTolerance(float x, float y, float tolerance) {
        return Math.abs(x - y) <= tolerance;
    }

    public void setWidthAndColor(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;

        // Copies the four colour channels from the packed int into the paint.
        strokePaint.setARGB(Color.alpha(this.color),
                Color.red(this.color),
                Color.green(this.color),
                Color.blue(this.color));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);

        // Flags the element as changed after its paint was reconfigured.
        dirty = true;

        strokePaint.setStrokeWidth(this.strokeWidth);
        // Because guidePaint is static, this width then applies to the guides drawn for every
        // stroke.
        guidePaint.setStrokeWidth(this.strokeWidth);
    }

    public abstract boolean containsPoint(PointF point);

    /**
     * The start handle is checked first, so when both ends lie within hitRadius the start wins;
     * the matched handle's coordinates go into the caller's draggedPoint.
     */
    public boolean dragHandle(PointF point, PointF draggedPoint) {
        if (isNearPoint(startPoint, hitRadius, point)) {
            copyPoint(draggedPoint, startPoint);
            return true;
        } else if (isNearPoint(endPoint, hitRadius, point)) {
            copyPoint(draggedPoint, endPoint);
            return true;
        }

        return false;
    }

    // Hook called after a point has been moved; currently leaves the point unchanged.
    public static void onPointMoved(PointF draggedPoint) {
    }

    /**
     * Copies the coordinates rather than keeping the caller's object, so the caller may reuse its
     * PointF.
     */
    public void setStartPoint(PointF point) {
        copyPoint(startPoint, point);
        onPointMoved(startPoint);
    }

    public void setEndPoint(PointF point) {
        copyPoint(endPoint, point);
        onPointMoved(endPoint);
    }

    public static void copyPoint(PointF dest, PointF src) {
        dest.x = src.x;
        dest.y = src.y;
    }

    /**
     * Returns the live field, so changing the returned point moves this stroke.
     */
    public PointF getStartPoint() {
        return startPoint;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    /**
     * The radius bound is inclusive.
     */
    public static boolean isNearPoint(PointF source, float radius, PointF point) {
        return distance(source, point) <= radius;
    }

    /**
     * Adds 0.0001 before truncating to one decimal so float error does not drop a digit, e.g.
     * 0.29999 gives 3.0009, then 3, then 0.3. The int cast truncates toward zero, so -1.26 gives
     * -1.2. NaN returns unchanged because the cast would turn it into 0.
     */
    protected static float roundOneDecimal(float src) {
        if (Float.isNaN(src))
            return src;

        int result = (int) ((src + .0001f) * 10);
        return (float) result / 10.0f;
    }

    @Override
    public boolean intersects(RectF region) {
        return isNearRect(region);
    }

    /**
     * Returns null and reports this stroke unchanged through onShapeCreated when there are no
     * parts, when the nearest part is not near the region, when only one part exists, or when no
     * trimmed part counts as closed. Otherwise it returns the surviving parts and calls onChanged.
     */
    @Override
    public Element[] split(RectF region) {
        Element[] newStrokes = null;
        List<Stroke> parts = getParts();

        if (parts == null || parts.size() == 0) {
            notifyShapeCreated(this);
            return null;
        }
        // Bounds must be current before distanceTo and isNearRect read them, and each part
        // inherits the listener so later splits report to the same place.
        for (Stroke part : parts) {
            part.updateBounds();
            part.setListener(listener);
        }

        // Tracks the minimum distance to the region centre; parts farther than 99999 are never
        // chosen and index 0 stays selected. For distances 30, 12 and 40 the loop ends with
        // splitIndex 1 and smallestDistance 12.
        float smallestDistance = 99999;
        int splitIndex = 0;
        // The centre of the region is the reference point for choosing which part to remove.
        float avgX = region.left + region.width() / 2;
        float avgY = region.top + region.height() / 2;

        for (int i = 0; i < parts.size(); i++) {
            float distanceTo = parts.get(i).distanceTo(avgX, avgY);
            if (distanceTo < smallestDistance)
                splitIndex = i;
            else
                distanceTo = smallestDistance;
            smallestDistance = distanceTo;
        }

        Stroke start = parts.get(0);
        Stroke end = parts.get(parts.size() - 1);
        Stroke curShape = parts.get(splitIndex);

        // The nearest part must itself be near the region, or nothing is removed.
        if (!curShape.isNearRect(region)) {
            notifyShapeCreated(this);
            return null;
        }
        // With a single part there is no neighbour left to keep.
        if (parts.size() == 1)
        {
            notifyShapeCreated(this);
            return null;
        }

        List<Stroke> addedParts = new ArrayList<Stroke>();

        // Only the first and last parts can survive. Removing the first leaves the last part
        // starting where the removed one ended; removing the last leaves the first ending where
        // the removed one began.
        if (start instanceof MeasureLine) {
            if (splitIndex == 0) {
                ((MeasureLine) end).setStartPoint(curShape.getEndPoint());
                ((MeasureLine) end).updateSlope();

                addedParts.add(end);
            } else if (splitIndex == parts.size() - 1) {
                start.setEndPoint(curShape.getStartPoint());
                addedParts.add(start);
            } else {
                ((MeasureLine) end).setStartPoint(curShape.getEndPoint());
                start.setEndPoint(curShape.getStartPoint());
                ((MeasureLine) end).updateSlope();

                addedParts.add(start);
                addedParts.add(end);
            }
        } else if (start instanceof ArcStroke) {
            // The direction is read from the last arc and passed to every end-point update, so the
            // trimmed arcs keep the same sweep direction.
            boolean isClockwise = ((ArcStroke) end).clockwise;
            if (splitIndex == 0) {
                ((ArcStroke) end).setStartPoint(curShape.getEndPoint());
                ((ArcStroke) end).setEndPoint(end.getEndPoint(), isClockwise);

                addedParts.add(end);
            } else if (splitIndex == parts.size() - 1) {
                ((ArcStroke) start).setEndPoint(curShape.getStartPoint(), isClockwise);

                addedParts.add(start);
            } else {
                ((ArcStroke) end).setStartPoint(curShape.getEndPoint());
                ((ArcStroke) start).setEndPoint(curShape.getStartPoint(), isClockwise);
                ((ArcStroke) end).setEndPoint(end.getEndPoint(), isClockwise);

                addedParts.add(start);
                addedParts.add(end);
            }
        }

        // Only parts whose isClosedShape returns true are kept; each one gets this stroke's
        // getPoints list, which is null unless a subclass overrides it.
        List<Stroke> curParts = new ArrayList<Stroke>();
        for (Stroke shape : addedParts) {
            if (!shape.isClosedShape())
                continue;

            shape.updateBounds();
            shape.setPoints(getPoints());
            curParts.add(shape);
        }
        if (curParts.isEmpty()) {
            notifyShapeCreated(this);
            return null;
        }
        newStrokes = new Element[curParts.size()];
        for (int i = 0; i < curParts.size(); i++)
            newStrokes[i] = curParts.get(i);
        notifyChanged();
        return newStrokes;
    }

    /**
     * The base stroke has no parts, so split on a subclass that does not override this always
     * returns null after reporting itself.
     */
    protected List<Stroke> getParts() {
        return null;
    }

    protected boolean isClosedShape() {
        return false;
    }

    /**
     * The bounds must overlap the region first. Then the distance from the region centre must be
     * below sqrt((h/2)^2 + (w/4)^2); for a 40 x 20 region that is sqrt(10^2 + 10^2) ≈ 14.1.
     */
    protected boolean isNearRect(RectF region) {
        if (!RectF.intersects(bounds, region))
            return false;

        float distance = distanceTo(region.left + region.width() / 2, region.top + region.height() / 2);
        float dx = region.height() / 2;
        float dy = region.width() / 4;
        return distance < (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Only closed shapes go into the buffer; newElements is not touched here.
     */
    public void collectInto(StrokeList buffer, List<Element> newElements) {
        if (isClosedShape())
            buffer.addShape(this);
    }

    public abstract void draw(Canvas canvas);

    public abstract void drawHandles(Canvas canvas, PointF referencePoint);

    // ----- helpers for intersecting shapes -----

    public static boolean intersectShapes(Stroke shape1, Stroke shape2, List<PointF> intersectionPoints) {
        // The computed candidates lie on full lines or circles; any that either shape does not
        // contain is removed in place from the caller's list.
        if (!computeIntersections(shape1, shape2, intersectionPoints))
            return false;

        List<PointF> filteredPoints = new ArrayList<PointF>();
        for (int i = 0; i < intersectionPoints.size(); i++) {
            PointF curPoint = intersectionPoints.get(i);
            if (!shape1.containsPoint(curPoint) || !shape2.containsPoint(curPoint))
                filteredPoints.add(curPoint);
        }
        intersectionPoints.removeAll(filteredPoints);

        return !intersectionPoints.isEmpty();
    }

    /**
     * Dispatches on the pair of shape types, treating arcs as full circles; any other combination
     * yields false without adding points.
     */
    public static boolean computeIntersections(Stroke shape1, Stroke shape2,
            List<PointF> intersectionPoints) {

        if ((shape1 instanceof MeasureLine) && (shape2 instanceof MeasureLine)) {
            MeasureLine line1 = (MeasureLine) shape1;
            MeasureLine line2 = (MeasureLine) shape2;
            return intersectLines(line1, line2, intersectionPoints);
        } else if ((shape1 instanceof MeasureLine) && (shape2 instanceof ArcStroke)) {
            MeasureLine line = (MeasureLine) shape1;
            ArcStroke circle = (ArcStroke) shape2;
            return intersectLineCircle(line, circle, intersectionPoints);
        } else if ((shape1 instanceof ArcStroke) && (shape2 instanceof MeasureLine)) {
            MeasureLine line = (MeasureLine) shape2;
            ArcStroke circle = (ArcStroke) shape1;
            return intersectLineCircle(line, circle, intersectionPoints);
        } else if ((shape1 instanceof ArcStroke) && (shape2 instanceof ArcStroke)) {
            ArcStroke circle1 = (ArcStroke) shape1;
            ArcStroke circle2 = (ArcStroke) shape2;
            return intersectCircles(circle1, circle2, intersectionPoints);
        }

        return false;
    }

    public static void drawPoint(Canvas canvas, PointF pt) {
        if (pt != null) {
            // Widens the shared guide paint to 5 so the dot is visible, then restores the previous
            // width for other guide drawing.
            float originalWidth = guidePaint.getStrokeWidth();
            guidePaint.setStrokeWidth(5);

            canvas.drawPoint(pt.x, pt.y, guidePaint);

            guidePaint.setStrokeWidth(originalWidth);
        }
    }

    public static void drawSegment(Canvas canvas, PointF startPoint, PointF endPoint) {
        if (startPoint == null || endPoint == null)
            return;

        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        canvas.drawPath(path, guidePaint);
    }

    /**
     * Centres the label along the segment by starting at (length - textWidth) / 2 from start and
     * 23 px below it, then rotates the canvas about start by the segment angle. For start (0,0),
     * end (100,0) and a 40 px label, text is drawn at (30,23) with no rotation; save and restore
     * undo the rotation afterwards.
     */
    protected static void drawLabel(Canvas canvas, PointF startPoint, PointF endPoint, String label) {
        if (startPoint == null || endPoint == null) {
            return;
        }

        canvas.save();

        PointF localStart = startPoint, localEnd = endPoint;
        if (startPoint.x > endPoint.x) {
        }
        float xPos = localStart.x + (distance(localStart, localEnd) - textPaint.measureText(label)) / 2f;
        float yPos = localStart.y + 5 + 18;

        /*
         * Key: Rotate all of the canvas, then draw the text
         */
        float degrees = angleBetween(localStart, localEnd);
        canvas.rotate(degrees, localStart.x, localStart.y);
        canvas.drawText(label, xPos, yPos, textPaint);

        canvas.restore();
    }

    /**
     * Parallel lines give no point. A vertical line supplies x directly; otherwise solving y = m1x
     * + c1 = m2x + c2 gives, for y = x and y = -x + 4, x = (4 - 0) / (1 + 1) = 2 and y = (0 - 4) /
     * (-1 - 1) = 2.
     */
    protected static boolean intersectLines(MeasureLine line1, MeasureLine line2, List<PointF> intersectionPoints) {
        if ((line1 == null) || (line2 == null) || line2.isParallelTo(line1))
            return false;

        PointF intersectionPoint = new PointF();
        if (line1.isVertical()) {
            intersectionPoint.x = line1.startPoint.x;
            intersectionPoint.y = line2.yForX(intersectionPoint.x);
        } else if (line2.isVertical()) {
            intersectionPoint.x = line2.startPoint.x;
            intersectionPoint.y = line1.yForX(intersectionPoint.x);
        } else {
            intersectionPoint.x = (line2.intercept - line1.intercept) / (line1.slope - line2.slope);
            intersectionPoint.y = (line1.intercept * line2.slope - line2.intercept * line1.slope) / (line2.slope - line1.slope);
        }

        onPointMoved(intersectionPoint);
        intersectionPoints.add(intersectionPoint);
        return true;
    }

    protected static double square(double val) {
        return val * val;
    }

    /**
     * Coincident circles, circles too far apart and one circle nested inside the other all give
     * false. The math shifts circle1's centre to the origin, with (a, b) as circle2's offset from
     * it.
     */
    protected static boolean intersectCircles(ArcStroke circle1, ArcStroke circle2, List<PointF> intersectionPoints) {
        if ((circle1 == null) || (circle2 == null))
            return false;

        float radius1 = circle1.getRadius();
        float radius2 = circle2.getRadius();
        PointF center1 = circle1.getCenter();
        PointF center2 = circle2.getCenter();

        if (nearlyEqual(radius1, radius2) && samePoint(center1, center2))
            return false;

        float distanceFromCenters = distance(center1, center2);
        if (distanceFromCenters > radius1 + radius2)
            return false;
        if (distanceFromCenters < Math.abs(radius1 - radius2))
            return false;

        double r1 = radius1;
        double a = center2.x - center1.x;
        double b = center2.y - center1.y;

        // solve for y -- A*y^2 + B*y + C = 0
        double k = square(radius2) - square(r1) - square(a) - square(b);
        double A = 4 * square(a) + 4 * square(b);
        double B = 4 * b * k;
        double C = square(k) - 4 * square(a) * square(r1);

        // For centres (0,0) and (8,0), both with radius 5: k = -64, A = 256, B = 0, C = -2304, so
        // the discriminant is 2359296. Its square root of 1536 gives y = ±3, and x = 32 / 8 = 4.
        double dy = square(B) - C * (4 * A);
        if (dy < 0)
            return false;

        dy = Math.sqrt(dy);
        PointF pt1 = new PointF();
        PointF pt2 = new PointF();
        // quadratic equation
        pt1.y = (float) ((-B + dy) / 2 / A);
        pt2.y = (float) ((-B - dy) / 2 / A);

        // When the centres are within one unit horizontally, x comes from circle1 itself instead
        // of dividing by the near-zero a.
        if (Math.abs(a) < 1) {
            pt1.x = (float) Math.sqrt(square(r1) - square(pt1.y));
            pt2.x = -pt1.x;
        } else {
            // x = (k + 2by) / -2a
            pt1.x = (float) (((k + 2 * b * pt1.y) / -2) / a);
            pt2.x = (float) (((k + 2 * b * pt2.y) / -2) / a);
        }

        // Shifts the results back from circle1-centred coordinates.
        pt1.x += center1.x;
        pt1.y += center1.y;
        pt2.x += center1.x;
        pt2.y += center1.y;

        intersectionPoints.add(pt1);
        // A tangent contact yields only one point when both solutions agree within one unit.
        if (!samePoint(pt1, pt2))
            intersectionPoints.add(pt2);
        return true;
    }

    protected static boolean intersectLineCircle(MeasureLine line, ArcStroke circle, List<PointF> intersectionPoints) {
        if ((line == null) || (circle == null))
            return false;

        // For a vertical line, y = cy ± sqrt(r^2 - (x - cx)^2); a zero root adds only the single
        // tangent point.
        if (line.isVertical()) {
            float underRadical = circle.radius * circle.radius - (line.startPoint.x - circle.center.x)
                    * (line.startPoint.x - circle.center.x);
            if (underRadical < 0)
                return false;

            float dy = (float) Math.sqrt(underRadical);

            // middle point
            PointF pt = new PointF();
            pt.x = line.startPoint.x;
            pt.y = circle.center.y + dy;
            intersectionPoints.add(pt);

            if (dy == 0)
                return true;

            // another point
            pt = new PointF();
            pt.x = line.startPoint.x;
            pt.y = circle.center.y - dy;
            onPointMoved(pt);
            intersectionPoints.add(pt);
            return true;
        }

        // Solve x
        // a*x^2 + b*x + c
        float a_ = line.slope * line.slope + 1;
        float b_ = 2 * (circle.center.x - line.slope * (line.intercept - circle.center.y));
        float c_ = circle.center.x * circle.center.x + (line.intercept - circle.center.y)
                * (line.intercept - circle.center.y) - circle.radius * circle.radius;

        float underRadical = b_ * b_ - 4 * a_ * c_;
        if (underRadical < 0)
            return false;

        float dx = (float) Math.sqrt(underRadical);

        PointF pt = new PointF();
        pt.x = (b_ - dx) / (2 * a_);
        pt.y = line.yForX(pt.x);
        onPointMoved(pt);
        intersectionPoints.add(pt);
        if (dx == 0)
            return true;

        pt = new PointF();
        pt.x = (dx + b_) / (2 * a_);
        pt.y = line.yForX(pt.x);
        onPointMoved(pt);
        intersectionPoints.add(pt);
        return true;
    }

    /**
     * Divides by dpi and scales by 2.54 cm per inch, then rounds to one decimal, e.g. 320 px at
     * 160 dpi gives 5.08, reported as 5.0.
     */
    public static float toCentimeters(float pixels) {
        return roundOneDecimal(pixels / PenTouchHandler.screenDpi * 2.54f);
    }

    /**
     * The unrounded inverse of toCentimeters, e.g. 1 cm at 160 dpi ≈ 62.99 px.
     */
    public static float toPixels(float centimeters) {
        return PenTouchHandler.screenDpi * centimeters / 2.54f;
    }

    /**
     * The helper line takes this stroke's width, colour and lastPoint, then copies both end
     * coordinates.
     */
    protected MeasureLine createLine(PointF startPoint, PointF endPoint) {
        MeasureLine line = new MeasureLine(strokeWidth, color, lastPoint);
        line.setStartPoint(startPoint);
        line.setEndPoint(endPoint);
        return line;
    }

    /**
     * Whichever line end is not at origin becomes the first arm; the angle mid-origin-pt is drawn
     * with its measurement.
     */
    public void drawAngle(Canvas canvas, MeasureLine line, PointF origin, PointF pt) {
        PointF start = line.getStartPoint(), end = line.getEndPoint();
        PointF mid = start;
        if (samePoint(mid, origin))
            mid = end;

        drawAngleMark(canvas, mid, origin, pt, true, false, true, MeasureLine.angleBetween(mid, origin, pt));
    }

    /**
     * Draws nothing for a zero angle. Otherwise each arm is cut to a point on a circle around mid,
     * and 90 degrees is drawn as a square corner while other angles are drawn as an arc.
     */
    public void drawAngleMark(Canvas canvas, PointF start, PointF mid, PointF end, boolean drawMeasurement,
            boolean manualAngle, boolean clockwise, int angle) {
        if (angle == 0)
            return;

		/*
		 * Arc radius is 50 pixels, or the shorter segment length if that is smaller.
		 */
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float length = 50;
        float lineLength1 = distance(start, mid);
        float lineLength2 = distance(mid, end);
        // For arms of 30 and 80 px the radius becomes 30.
        if (lineLength1 < length || lineLength2 < length)
            length = Math.min(lineLength1, lineLength2);

        // A zero-length arm, meaning start or end sits on mid, leaves nothing to draw.
        if (nearlyEqual(length, 0))
            return;

        // Connect the shapes' endpoints to the circle around mid
        PointF arcStart = new PointF();
        // Seeding arcStart with start keeps it at the arm's end if no circle point is found on the
        // arm.
        copyPoint(arcStart, start);
        MeasureLine closestToCenter = createLine(start, mid);
        closestCirclePoint(closestToCenter, mid, length, arcStart);
        PointF arcEnd = new PointF();
        copyPoint(arcEnd, end);
        closestToCenter = createLine(end, mid);
        closestCirclePoint(closestToCenter, mid, length, arcEnd);

        String degreesString = String.valueOf(angle) + "°";

        if (angle == 90) {
            // Builds a perpendicular to the first arm through arcStart and ends it at end's
            // projection, so the circle point picked next must lie on end's side within that
            // segment.
            MeasureLine bisector = MeasureLine.perpendicular(createLine(mid, arcStart), arcStart);
            PointF side = new PointF();
            bisector.projectPoint(end, side, false);

            bisector.setEndPoint(side);

            // Extend bisector by length
            PointF perp = new PointF();
            // perp is then the corner of the square opposite mid, at distance length from
            // arcStart.
            closestCirclePoint(bisector, arcStart, length, perp);
            bisector.setEndPoint(perp);

            if (drawMeasurement)
                bisector.drawMeasure(canvas, false);
            else
                bisector.draw(canvas, (RectF) null);

            // The second side closes the square from the second arm's circle point to the corner.
            MeasureLine finalLine = createLine(arcEnd, perp);
            if (drawMeasurement)
                finalLine.drawMeasure(canvas, false);
            else
                finalLine.draw(canvas, (RectF) null);
        } else {
            ArcStroke arc = new ArcStroke(strokeWidth, color, lastPoint);
            arc.setCenter(mid);
            arc.setStartPoint(arcStart);
            // With manualAngle the caller's sweep and direction are restored instead of being
            // derived from arcEnd.
            if (manualAngle)
                arc.restoreState(arcEnd, clockwise, angle);
            else
                arc.setEndPoint(arcEnd);

            if (drawMeasurement) {
                arc.drawArc(canvas);
                PointF mid2 = arc.getArcMidpoint();

                List<PointF> points = new ArrayList<PointF>();
                // Candidate label spots lie 0.35 cm from the arc midpoint along the line through
                // the centre.
                float radius = toPixels(0.35f);
                if (collectCirclePoints(createLine(arc.getCenter(), mid2), mid2, radius, points)) {
                    PointF labelPoint = mid2;
                    for (PointF pt : points) {
                        // Chooses the candidate that points away from the centre, so the label
                        // sits outside the arc; if none does, the midpoint itself is used.
                        if (isSameSide(pt, mid2, mid2, arc.getCenter())) {
                            labelPoint = pt;
                            break;
                        }
                    }

                    canvas.drawText(degreesString, labelPoint.x, labelPoint.y, textPaint);
                }
            } else
                arc.draw(canvas, (RectF) null);
        }
    }

    /**
     * Returns true if the vector from end to start points the same way as the vector from origin to sign.
     */
    public static boolean isSameSide(PointF start, PointF end, PointF sign, PointF origin) {
        // This is a dot-product sign test, e.g. start (3,0), end (0,0), sign (1,1), origin (0,0)
        // gives 3 > 0, so true.
        float a = start.x - end.x;
        float b = start.y - end.y;

        float xDelta = sign.x - origin.x;
        float yDelta = sign.y - origin.y;

        return a * xDelta + b * yDelta > 0;
    }

    /**
     * Returns degrees in (-180, 180], matching canvas.rotate where positive turns clockwise on
     * screen. atan alone covers only ±90, so (-1,1) becomes -45 + 180 = 135 and (-1,-1) becomes 45
     * - 180 = -135.
     */
    protected static float angleBetween(PointF start, PointF end) {
        float degrees;
        if (start.x == end.x)
            degrees = end.y > start.y ? 90f : -90f;
        else if (start.y == end.y)
            degrees = end.x > start.x ? 0f : 180f;
        else {
            float xDelta = end.x - start.x;
            float yDelta = end.y - start.y;
            degrees = (float) Math.toDegrees(Math.atan(yDelta / xDelta));
            // Quadrant 2
            if (xDelta < 0 && yDelta > 0)
                degrees += 180;
                // Quadrant 3
            else if (xDelta < 0 && yDelta < 0)
                degrees -= 180;
        }

        return degrees;
    }

    public static RectF boundingBox(List<PointF> points) {
        RectF result;
        // A null or empty list gives an all-zero rectangle.
        if (points == null || points.size() == 0) {
            result = new RectF();
            return result;
        }

        float minX, maxX, minY, maxY;
        // Seeding with the first point avoids sentinel values, so negative coordinates work.
        minX = maxX = points.get(0).x;
        minY = maxY = points.get(0).y;

        for (PointF point : points) {
            minX = Math.min(point.x, minX);
            maxX = Math.max(point.x, maxX);

            minY = Math.min(point.y, minY);
            maxY = Math.max(point.y, maxY);
        }

        result = new RectF(minX, minY, maxX, maxY);
        return result;
    }

    public static float distance(PointF start, PointF end) {
        return (float) Math.sqrt((start.x - end.x) * (start.x - end.x) + (start.y - end.y) * (start.y - end.y));
    }

    /**
     * Finds the points on the line at distance length from mid by substituting y = mx + c into the
     * circle around mid. For y = 0, mid (10,0) and length 3: a = 1, b = -20, the discriminant is
     * 36, and x = 13 and x = 7.
     */
    protected boolean collectCirclePoints(MeasureLine line, PointF mid, float length, List<PointF> intersections) {
        if (nearlyEqual(length, 0))
            return false;

        // A vertical line takes the two points straight above and below mid.
        if (line.isVertical()) {
            PointF pt = new PointF();
            pt.x = mid.x;
            pt.y = mid.y + length;
            intersections.add(pt);

            pt = new PointF();
            pt.x = mid.x;
            pt.y = mid.y - length;
            intersections.add(pt);
            return true;
        }

        // Create a quadratic equation: ax^2 + bx + c = 0
        // Solve for x
        float b = 2 * (line.slope * line.intercept - mid.x - mid.y * line.slope);
        float a = 1 + line.slope * line.slope;
        float underRadical = b * b - (mid.x * mid.x + mid.y * mid.y + line.intercept * line.intercept - 2
                * line.intercept * mid.y - length * length)
                * (4 * a);
        if (underRadical < 0)
            return false;
        if (a == 0)
            return false;

        PointF pt = new PointF();
        pt.x = (float) ((-b + Math.sqrt(underRadical)) / 2 / a);
        pt.y = line.yForX(pt.x);
        intersections.add(pt);
        // A zero discriminant adds the single tangent point only.
        if (underRadical == 0)
            return true;

        pt = new PointF();
        pt.x = (float) ((-b - Math.sqrt(underRadical)) / 2 / a);
        pt.y = line.yForX(pt.x);
        intersections.add(pt);
        return true;
    }

    /**
     * @return true if a point of the circle around mid was found on the given line
     */
    protected boolean closestCirclePoint(MeasureLine line, PointF mid, float length, PointF pt) {
        List<PointF> intersectionPoints = new ArrayList<PointF>();
        collectCirclePoints(line, mid, length, intersectionPoints);
        // Keep only the points that lie on the line
        List<PointF> points = new ArrayList<PointF>();
        for (int i = 0; i < intersectionPoints.size(); i++) {
            PointF intersectionPt = intersectionPoints.get(i);
            if (!line.containsPoint(intersectionPt))
                points.add(intersectionPt);
        }
        intersectionPoints.removeAll(points);

        if (!intersectionPoints.isEmpty()) {
            pt.x = intersectionPoints.get(0).x;
            pt.y = intersectionPoints.get(0).y;
            onPointMoved(pt);

            return true;
        }

        return false;
    }

    /**
     * The base stroke stores no point list; split hands each kept part the parent's list through
     * this.
     */
    public void setPoints(List<PointF> points) {

    }

    public List<PointF> getPoints() {
        return null;
    }

    public void setListener(ShapeListener listener) {
        this.listener = listener;
    }

    /**
     * Both notifications are skipped while no listener is set.
     */
    private void notifyShapeCreated(Stroke shape) {

        if (listener != null) {
            this.listener.onShapeCreated(shape);
        }
    }

    private void notifyChanged() {

        if (listener != null) {
            this.listener.onChanged();
        }
    }


    /**
     * split calls onShapeCreated with the untouched stroke when nothing is removed, and onChanged
     * when it returns new pieces.
     */
    public interface ShapeListener {
        void onShapeCreated(Stroke shape);

        void onChanged();
    }


    public static enum GuideKind {
        LINE,
        DOTTED_LINE,
        ART,
        PARALLEN_LOGRAM
    }
}
