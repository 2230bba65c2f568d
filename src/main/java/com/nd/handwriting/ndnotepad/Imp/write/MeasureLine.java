/*
 * A straight measuring segment that keeps its line equation (a slope and intercept, or a vertical
 * flag) in step with its end points. It snaps input points to the line, to its half, third and
 * quarter marks, and to nearby intersections, and it draws its length in centimeters. After an end
 * point changes, updateSlope must run, and the division marks are refreshed separately by
 * updateDivisionPoints. A collected line merges with an overlapping collinear line, and the
 * segment is split at its guide points into parts.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MeasureLine extends Stroke {
    /**
     * Marks at 1/2, 1/3, 2/3, 1/4 and 3/4 of the length from the start, in that order, so
     * trySnapPoint tries the midpoint first.
     */
    protected LinkedList<PointF> divisionPoints = new LinkedList<PointF>();
    /**
     * Holds the start, the end and the accepted points on the segment, sorted by x and then by y;
     * getParts splits the line between consecutive entries.
     */
    protected LinkedList<PointF> guidePoints = new LinkedList<PointF>();
    protected boolean ratioFixed = false;
    /**
     * Reused buffer for the end-point candidates found on the fixed-ratio circle.
     */
    protected LinkedList<PointF> candidates = new LinkedList<PointF>();

    /**
     * slope and intercept describe y = slope * x + intercept and are meaningful only while
     * vertical is false.
     */
    protected float slope;
    protected float intercept;
    protected boolean vertical;

    protected float ratio;
    /**
     * Static, so it is shared by every instance and is reset to toPixels(0.2F) by each new line.
     */
    private static float minLength;


    public MeasureLine(int strokeWidth, int color, Transform2D scaleRes) {
        super(strokeWidth, color, scaleRes);
        minLength = toPixels(0.2F);
    }

    /**
     * Copies the line equation and adds the same PointF objects to this line's own division list.
     */
    protected MeasureLine(MeasureLine line) {
        super(line);

        slope = line.slope;
        intercept = line.intercept;
        vertical = line.vertical;
        for (PointF p : line.divisionPoints)
            divisionPoints.add(p);
    }

    public MeasureLine(DataInputStream in) throws IOException {
        super(in);

        // The version must be 1 or 2, and the fields after it follow the order that write uses.
        int strokeVersion = in.readInt();
        if (strokeVersion < 1 || strokeVersion > 2) {
            throw new IOException("Unknown stroke version!");
        }
        this.color = in.readInt();

        this.strokeWidth = in.readInt();
        this.setWidthAndColor(strokeWidth, color);

        // The ratio is read even when the flag is false so that the stream stays aligned, but it
        // is applied only when the flag is set.
        boolean ff = in.readBoolean();
        float ff1 = in.readFloat();

        if(ff) {
            // This is set before the end point so that setEndPoint snaps against the ratio.
            this.setFixedRatio(ff1);
        }

        float x0 = in.readFloat();
        float y0 = in.readFloat();
        float x1 = in.readFloat();
        float y1 = in.readFloat();
        this.setStartPoint(new PointF(x0, y0));
        this.setEndPoint(new PointF(x1, y1));
        // setEndPoint does not refresh the marks, so they are rebuilt here.
        updateDivisionPoints();
    }

    public MeasureLine(Context context, PointF currentDownF, PointF point, int strokeWidth, int color, Transform2D scaleRes) {
        this(strokeWidth, color, scaleRes);

        setStartPoint(currentDownF);
        setEndPoint(point);
    }

    @Override
    public void setStartPoint(PointF point) {
        super.setStartPoint(point);
    }

    @Override
    public void setEndPoint(PointF point) {
        // The raw point and slope are applied first so that collectCirclePoints sees the current
        // direction. The first candidate within hitRadius of the input replaces the end; if none
        // is close, the raw point stays.
        if (ratioFixed) {
            super.setEndPoint(point);
            updateSlope();

            candidates.clear();
            collectCirclePoints(this, startPoint, ratio, candidates);

            for (PointF c : candidates) {
                if (isNearPoint(c, hitRadius, point)) {
                    super.setEndPoint(c);
                    updateSlope();
                    return;
                }
            }
        } else {
            super.setEndPoint(point);
            updateSlope();
        }
    }

    /**
     * Moves the end without ratio snapping and refreshes the marks.
     */
    public void moveEnd(PointF point) {
            super.setEndPoint(point);
            updateSlope();
            updateDivisionPoints();
    }

    public void setFixedRatio(float r) {
        this.ratioFixed = true;
        this.ratio = r;
    }

    public void notifyChanged() {
        // The snap range is 3.4% of the length; for example, a 200 px line gives 6.8 px.
        final float snapRange = getLength() * 0.034F;
        MeasureLine horizontal = createLine(endPoint, endPoint);
        horizontal.setVertical(false);
        horizontal.setSlope(0);
        PointF c = new PointF();
        // Projecting the start onto a slope-0 line through the end gives (start.x, end.y), which
        // would make the segment vertical.
        horizontal.projectPoint(startPoint, c, false);
        if (isNearPoint(c, snapRange, endPoint)) {
            super.setEndPoint(c);
            updateSlope();
            updateDivisionPoints();
            return;
        }

        // The second candidate, (end.x, start.y), would make the segment horizontal.
        c.x = endPoint.x;
        c.y = startPoint.y;
        if (isNearPoint(c, snapRange, endPoint)) {
            super.setEndPoint(c);
            updateSlope();
            updateDivisionPoints();
            return;
        }
        // When neither candidate is close enough, only the marks are refreshed.
        updateDivisionPoints();
    }

    public void adjustLength() {
        // Round-trips the length through toCentimeters and toPixels, then moves the end along the
        // current direction to that length. The move goes through setEndPoint, so a fixed ratio
        // can still snap it.
        float l = toPixels(toCentimeters(getLength()));
        PointF c = new PointF();
        if (closestCirclePoint(this, startPoint, l, c)) {
            setEndPoint(c);
            updateDivisionPoints();
        }
    }

    public void updateDivisionPoints() {
        divisionPoints.clear();

        // A zero-length line leaves the mark list empty.
        final float len = getLength();
        if (len == 0F)
            return;

        PointF c = new PointF();
        closestCirclePoint(this, startPoint, len / 2, c);
        divisionPoints.add(c);

        c = new PointF();
        closestCirclePoint(this, startPoint, len / 3, c);
        divisionPoints.add(c);

        c = new PointF();
        closestCirclePoint(this, startPoint, len * 2 / 3, c);
        divisionPoints.add(c);

        c = new PointF();
        closestCirclePoint(this, startPoint, len / 4, c);
        divisionPoints.add(c);

        c = new PointF();
        closestCirclePoint(this, startPoint, len * 3 / 4, c);
        divisionPoints.add(c);
    }

    public void updateSlope() {
        // Ends within 2 px in x are treated as vertical, which avoids dividing by a near-zero run.
        // In that case slope and intercept keep their old values.
        if (withinTolerance(startPoint.x, endPoint.x, 2.0F)) {
            vertical = true;
        } else {
            vertical = false;
            slope = (endPoint.y - startPoint.y) / (endPoint.x - startPoint.x);
            intercept = startPoint.y - startPoint.x * slope;
        }
    }

    /**
     * Builds a line from c to the given line's end with the perpendicular direction. A slope of 2
     * gives -0.5, a horizontal line gives a vertical one, and a vertical line gives slope 0.
     */
    public static MeasureLine perpendicular(MeasureLine line, PointF c) {
        MeasureLine res = line.createLine(c, line.endPoint);
        // The vertical flag is cleared first so that only the horizontal case below sets it.
        res.setVertical(false);
        if (line.isVertical())
            res.setSlope(0);
        else {
            float sl0 = line.getSlope();
            if (sl0 == 0)
                res.setVertical(true);
            else
                res.setSlope(-1 / sl0);
        }
        return res;
    }

    public void setVertical(boolean v) {
        vertical = v;
    }

    public boolean isVertical() {
        return vertical;
    }

    /**
     * The intercept is taken from the current start point, so the start must be set before this
     * call.
     */
    public void setSlope(float sl) {
        slope = sl;
        intercept = startPoint.y - startPoint.x * slope;
    }

    public float getSlope() {
        return slope;
    }

    public float getIntercept() {
        return intercept;
    }

    /**
     * Only lines longer than minLength count, and collectInto skips the rest.
     */
    @Override
    protected boolean isClosedShape() {
        if (!(getLength() <= minLength))
            return true;
        return false;
    }

    /**
     * Drops a perpendicular from pStart onto line and compares its foot c with the touch. If the
     * touch is within 3.4% of the pStart-to-foot distance, pInput becomes pStart projected onto a
     * line through the touch with the direction of foot-to-pStart. Otherwise, if pStart is within
     * 3.4% of the touch-to-foot distance, pInput becomes the foot itself.
     */
    public boolean tryReflect(MeasureLine line, PointF currentDownF, PointF pStart, PointF pInput) {
        if (!PenTouchHandler.isEnabled()) {
            return false;
        }
        PointF c = new PointF();
        line.projectPoint(pStart, c, false);

        float dx = pStart.x - c.x;
        float dy = pStart.y - c.y;
        float snapRange = ((float) Math.sqrt(dx * dx + dy * dy)) * 0.034F;

        if (isNearPoint(c, snapRange, currentDownF)) {
            MeasureLine res = new MeasureLine(this);
            res.setStartPoint(c);
            res.setEndPoint(pStart);

            MeasureLine partner = new MeasureLine(this);
            // The start is set before setSlope so that the intercept passes through the touch
            // point.
            partner.setStartPoint(currentDownF);
            partner.setVertical(res.isVertical());
            partner.setSlope(res.getSlope());
            partner.projectPoint(pStart, pInput, false);

            onPointMoved(pInput);

            return true;
        }

        dx = currentDownF.x - c.x;
        dy = currentDownF.y - c.y;
        snapRange = ((float) Math.sqrt(dx * dx + dy * dy)) * 0.034F;

        if (isNearPoint(c, snapRange, pStart)) {
            pInput.x = c.x;
            pInput.y = c.y;
            onPointMoved(pInput);

            return true;
        }

        return false;
    }

    /**
     * Snap targets win first. Otherwise, a touch within hitRadius of the segment is projected onto
     * it, and the projection must land between the end points.
     */
    public boolean pickPoint(PointF currentDownF, PointF point) {

        if (trySnapPoint(currentDownF, point)) {
            return true;
        }

        float d = distanceTo(currentDownF.x, currentDownF.y);
        if (d <= hitRadius && projectPoint(currentDownF, point, true))
            return true;

        return false;
    }

    protected boolean trySnapPoint(PointF currentDownF, PointF point) {
        // Dragging a handle takes priority. The division marks are snap targets only while pen
        // touch is enabled, and the first mark within hitRadius is used.
        if (dragHandle(currentDownF, point)) {
            return true;
        }

        if (!PenTouchHandler.isEnabled()) {
            return false;
        }

        for (PointF p : divisionPoints) {
            if (isNearPoint(p, hitRadius, currentDownF)) {
                copyPoint(point, p);
                return true;
            }
        }
        return false;
    }

    /**
     * With no other shape, this picks a point on this line alone. Otherwise, snap targets come
     * first, then the intersections that lie on this segment.
     */
    @Override
    public boolean isValidWith(Stroke shape, PointF currentDownF, PointF p1) {
        if(shape == null) {
            return pickPoint(currentDownF, p1);
        }

        if (trySnapPoint(currentDownF, p1)) {
            return true;
        }

        ArrayList<PointF> points = new ArrayList<PointF>();
        if (!computeIntersections(shape, this, points) || points.isEmpty()) {
            return false;
        }

        ArrayList<PointF> removePoints = new ArrayList<PointF>();
        for (int i = 0; i < points.size(); i++) {
            PointF point = points.get(i);

            if (!containsPoint(point)) {
                removePoints.add(point);
            }
        }

        points.removeAll(removePoints);

        if (points.size() == 0) {
            return false;
        }

        // Against another measure line, the foot of its start point on this segment is preferred
        // when the foot is near the touch and the first intersection is within 3.4% of the
        // start-to-foot distance.
        if (shape instanceof MeasureLine) {
            PointF p0 = new PointF();
            PointF s1 = shape.getStartPoint();

            if (PenTouchHandler.isEnabled() && projectPoint(s1, p0, true) && isNearPoint(p0, hitRadius, currentDownF)) {
                float dx = s1.x - p0.x;
                float dy = s1.y - p0.y;
                float snapRange = ((float) Math.sqrt(dx * dx + dy * dy)) * 0.034F;
                if (isNearPoint(p0, snapRange, points.get(0))) {
                    copyPoint(p1, p0);
                    return true;
                }
            }
        }

        // Falls back to the first remaining intersection within hitRadius of the touch.
        for (PointF p : points) {
            if (isNearPoint(p, hitRadius, currentDownF)) {
                copyPoint(p1, p);
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean containsPoint(PointF point) {
        // A point must be on the line's equation (or the line must be vertical) and inside the end
        // points' box. Each box edge is inclusive within nearlyEqual tolerance.
        if (vertical || nearlyEqual(yForX(point.x), point.y)) {
            float x0 = startPoint.x > endPoint.x ? startPoint.x : endPoint.x;
            float x1 = startPoint.x < endPoint.x ? startPoint.x : endPoint.x;
            float y0 = startPoint.y > endPoint.y ? startPoint.y : endPoint.y;
            float y1 = startPoint.y < endPoint.y ? startPoint.y : endPoint.y;

            return ((point.x > x1 || nearlyEqual(point.x, x1)) && (point.x < x0 || nearlyEqual(point.x, x0))) &&
                    ((point.y > y1 || nearlyEqual(point.y, y1)) && (point.y < y0 || nearlyEqual(point.y, y0)));
        }
        return false;
    }

    // Angle in whole degrees at vertex p2 between the rays towards p1 and p3
    public static int angleBetween(PointF p1, PointF p2, PointF p3) {
        double a = p1.x - p2.x, b = p1.y - p2.y, c = p3.x - p2.x, d = p3.y - p2.y;
        double atanA = a * c + b * d;
        // The cosine comes from the dot product over the product of the lengths and is clamped at
        // 1 and -1. A zero-length ray makes it NaN, which fails the < 180 test and, in the branch
        // below, becomes 180.
        double res = atanA / (double) Math.sqrt((a * a + b * b) * (c * c + d * d));
        int value;

        if (res >= 1) {
            value = 0;
        } else if (res <= -1) {
            value = 180;
        } else {
            double angle = Math.acos(res);
            if (((180.0 * angle) / Math.PI) < 180.0) {
                angle = ((180.0 * angle) / Math.PI);
            } else {
                angle = 360.0 - ((180.0 * angle) / Math.PI);
                if (Double.isNaN(angle)) {
                    angle = 180;
                }
            }
            BigDecimal b2 = new BigDecimal(angle);
            // Rounds half up, so 44.5 degrees becomes 45.
            value = (int) b2.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        }
        return value;
    }

    /**
     * Only valid while the line is not vertical.
     */
    public float yForX(float x) {
        return x * slope + intercept;
    }

    @Override
    protected void updateBounds() {
        bounds.set(Math.min(startPoint.x, endPoint.x), Math.min(startPoint.y, endPoint.y),
                Math.max(startPoint.x, endPoint.x), Math.max(startPoint.y, endPoint.y));
        // The box grows by half the stroke width (integer division) plus 2 px on each side; a
        // width of 5 adds 4 px.
        bounds.inset(- (strokeWidth / 2 + 2), - (strokeWidth / 2 + 2));
        dirty = false;

        bounds.roundOut(boundsRect);
    }

    /**
     * Finds the foot of the perpendicular from source, using the intercept through startPoint. For
     * example, with slope 1, a start at (0,0) and a source at (2,0), c.x = (2 + 0 + 0) / 2 = 1 and
     * c.y = 1. When limited and the foot is off the segment, it returns false and leaves result
     * untouched; otherwise the result is also passed to onPointMoved.
     */
    public boolean projectPoint(PointF source, PointF result, boolean limitToEndPoints) {
        PointF c = new PointF();
        float x = source.x, y = source.y;

        if (vertical) {
            c.x = startPoint.x;
            c.y = source.y;
        } else {
            c.x = (x + (slope * (y - startPoint.y) + slope * slope * startPoint.x)) / (1 + slope * slope);
            c.y = yForX(c.x);
        }

        if (limitToEndPoints && !containsPoint(c))
            return false;

        copyPoint(result, c);
        onPointMoved(result);
        return true;
    }

    @Override
    public float distanceTo(float x, float y) {
        PointF source = new PointF(x, y);
        PointF c = new PointF();

        // When the foot falls outside the segment, the distance is to the nearer end point.
        if (!projectPoint(source, c, true)) {
            float d1 = distance(startPoint, source);
            float d2 = distance(endPoint, source);
            return Math.min(d1, d2);
        }

        float pdist = distance(c, source);
        return pdist;
    }

    /**
     * Two vertical lines are parallel, a vertical and a non-vertical line are not, and two other
     * lines are parallel when their slopes differ by at most 1e-4.
     */
    public boolean isParallelTo(MeasureLine line) {
        if (line.isVertical() && this.isVertical()) {
            return true;
        } else if (line.isVertical() && !isVertical() || !line.isVertical() && isVertical()) {
            return false;
        } else {
            if (withinTolerance(line.slope, slope, 1e-4f)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void collectInto(StrokeList collector, List<Element> en) {
        if (!isClosedShape()) {
            return;
        }

        mergeWith(collector, en);
    }

    /**
     * Looks for the first measure line that is parallel, collinear (same x when vertical, same
     * intercept otherwise) and has an end point on this segment. With no match, this line is added
     * as is. With a match, this line is stretched over both spans and merged in place of the
     * match.
     */
    protected void mergeWith(StrokeList collector, List<Element> elements) {
        MeasureLine parallel = null;
        for (Element element : elements) {
            if (!(element instanceof MeasureLine)) {
                continue;
            }

            MeasureLine line = (MeasureLine) element;

            if (!line.isParallelTo(this)) {
                continue;
            }

            if (isVertical() && nearlyEqual(getStartPoint().x, line.getStartPoint().x) ||
                    !isVertical() && nearlyEqual(line.getIntercept(), getIntercept()) ) {
                if (containsPoint(line.getStartPoint()) || containsPoint(line.getEndPoint())) {
                    parallel = line;
                    break;
                }
            }
        }
        if (parallel == null) {
            collector.add(this);
        } else {
            ArrayList<PointF> checkPointsArray = new ArrayList<PointF>();
            checkPointsArray.add(getStartPoint());
            checkPointsArray.add(getEndPoint());
            checkPointsArray.add(parallel.getStartPoint());
            checkPointsArray.add(parallel.getEndPoint());
            RectF r = boundingBox(checkPointsArray);

            // The box corners are checked in this order: left-bottom, left-top, right-top,
            // right-bottom.
            ArrayList<PointF> endPointsArray = new ArrayList<PointF>();
            endPointsArray.add(new PointF(r.left, r.bottom));
            endPointsArray.add(new PointF(r.left, r.top));
            endPointsArray.add(new PointF(r.right, r.top));
            endPointsArray.add(new PointF(r.right, r.bottom));

            int idx = 0;
            PointF p1 = new PointF();
            PointF p2 = new PointF();

            // The first end point found on a corner becomes p1, and a later one differing from p1
            // becomes p2. For example, (0,0)-(10,0) with (5,0)-(20,0) gives a box whose corners
            // are (0,0) and (20,0), so the result is (0,0)-(20,0).
            for (PointF pa : endPointsArray) {
                for (PointF pc : checkPointsArray) {
                    if (samePoint(pc, pa)) {
                        if (idx == 0) {
                            idx = 1;
                            copyPoint(p1, pc);
                        } else {
                            if (!pc.equals(p1))
                                copyPoint(p2, pc);
                        }
                        break;
                    }
                }
            }

            setStartPoint(p1);
            setEndPoint(p2);
            collector.merge(parallel, this);
        }
    }

    @Override
    public void draw(Canvas canvas, RectF unitBounds) {
        canvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, strokePaint);
    }


    /**
     * When the point lies on the segment, draws "distance/length (percent%)" above it. For
     * example, 30 px along a 120 px line shows 25.00%.
     */
    @Override
    public void drawHandles(Canvas canvas, PointF point) {
        if (containsPoint(point)) {

            float l11 = distance(startPoint, point);

            float l = getLength();
            if (l == 0F) {
                return;
            }

            float pr = (l11 / l) * 100;
            String result = String.format("%.1f/%.1f (%.02f%%)", toCentimeters(l11), toCentimeters(l), pr);

            PointF c1 = startPoint;
            PointF c2 = endPoint;

            // The leftmost end is used as the pivot so that the text reads left to right.
            if (c1.x > c2.x) {
                c1 = endPoint;
                c2 = startPoint;
            }

            canvas.save();
            // Centers the label at the point's distance along the line, 23 px above it in the
            // rotated frame.
            float x = c1.x + distance(c1, point) - (textPaint.measureText(result) / 2);
            float y = c1.y - 5.0F - 18.0F;
            canvas.rotate(angleBetween(c1, c2), c1.x, c1.y);
            canvas.drawText(result, x, y, textPaint);
            canvas.restore();
        }
    }

    public void drawMeasure(Canvas canvas, boolean drawText) {
        drawSegment(canvas, startPoint, endPoint);
        // Lines shorter than 15 px get no label.
        if (!drawText || distance(startPoint, endPoint) < 15F) {
            return;
        }

        canvas.save();
        String result = String.valueOf(toCentimeters(getLength()));

        PointF c1 = startPoint;
        PointF c2 = endPoint;

        if (c1.x > c2.x) {
            c1 = endPoint;
            c2 = startPoint;
        }

        // Centers the length text along the segment, 23 px below it in the rotated frame.
        float x = c1.x + (getLength() - textPaint.measureText(result)) / 2;
        float y = c1.y + 5.0F + 18.0F;
        canvas.rotate(angleBetween(c1, c2), c1.x, c1.y);
        canvas.drawText(result, x, y, textPaint);
        canvas.restore();
    }

    @Override
    public List<PointF> getPoints() {
        // Returns the live list, so callers share it with getParts.
        return guidePoints;
    }

    @Override
    public void setPoints(List<PointF> array) {
        guidePoints.clear();

        // The end points go in first, so any input point that matches one of them by samePoint is
        // dropped as a duplicate.
        guidePoints.add(getStartPoint());
        guidePoints.add(getEndPoint());

        for (PointF p : array) {
            // Only points on this segment are kept.
            if (containsPoint(p)) {
                boolean has = false;
                for (PointF p1 : guidePoints) {
                    if (samePoint(p1, p)) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    guidePoints.add(p);
                }
            }
        }

        if (guidePoints.size() == 0) {
            return;
        }

        PointF mPointF[] = new PointF[guidePoints.size()];
        for (int i = 0; i < mPointF.length; i++) {
            mPointF[i] = guidePoints.get(i);
        }
        Arrays.sort(mPointF, new PointOrderComparator());

        guidePoints.clear();

        for (PointF f : mPointF) {
            guidePoints.add(f);
        }
    }

    @Override
    protected List<Stroke> getParts() {
        ArrayList<Stroke> arrayList = new ArrayList<Stroke>();
        // With fewer than two guides, the list resets to the two end points. Guides at x = 0, 4
        // and 10 give two parts.
        if (guidePoints.size() < 2) {
            guidePoints.clear();
            guidePoints.add(getStartPoint());
            guidePoints.add(getEndPoint());
        }

        for (int i = 1; i < guidePoints.size(); i++) {
            arrayList.add(createLine(guidePoints.get(i - 1), guidePoints.get(i)));
        }

        return arrayList;
    }

    @Override
    public void draw(Canvas canvas) {
        drawMeasure(canvas, true);
    }

    protected float getLength() {
        return distance(startPoint, endPoint);
    }

    /**
     * X values that are nearly equal count as equal and are then ordered by y, so the points of a
     * vertical line sort by ascending y.
     */
    private class PointOrderComparator implements Comparator {
        @Override
        public int compare(Object o, Object o1) {
            return comparePoints((PointF) o, (PointF) o1);
        }

        public final int comparePoints(PointF p1, PointF p2) {
            if (nearlyEqual(p1.x, p2.x)) {
                if (p1.y > p2.y) {
                    return 1;
                }
                return p1.y < p2.y ? -1 : 0;
            }

            if (p1.x > p2.x) {
                return 1;
            }
            return p1.x < p2.x ? -1 : 0;

        }
    }

    @Override
    public void write(DataOutputStream os) throws IOException {
        // Writes a leading 0, then version 2, color, width, the ratio flag, the ratio, and the
        // start and end coordinates.
        os.writeInt(0);
        os.writeInt(2);
        os.writeInt(this.color);
        os.writeInt(strokeWidth);

        os.writeBoolean(ratioFixed);
        os.writeFloat(ratio);

        os.writeFloat(startPoint.x);
        os.writeFloat(startPoint.y);
        os.writeFloat(endPoint.x);
        os.writeFloat(endPoint.y);
    }
}
