/*
 * Builds a four-sided measuring guide out of MeasureLine parts and answers hit tests, drawing,
 * handle drawing and collection by handing each call to every part. Its stage comes only from the
 * number of parts. The caller adds a first line and sets its points with addFirstPoints, then
 * inserts a second line. After that, each addPoint moves the second line's end and rebuilds the
 * third and fourth parts from the first two.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class CurveGuide extends Stroke {
    /**
     * Set only by close(); when true the first part is drawn through its clip-taking draw with a
     * null clip instead of its plain draw.
     */
    private boolean closed;
    /**
     * Order matters: indices 0 and 1 are the two lines drawn by the user, and indices 2 and 3 are
     * derived by buildParts.
     */
    protected LinkedList<MeasureLine> parts;

    public enum State {
        READY,
        DRAWING_FIRST,
        DRAWING_SECOND,
        COMPLETED
    }

    protected CurveGuide(Context context, int ownerViewWidth, int ownerViewHeight, Transform2D transform) {
        super(ownerViewWidth, ownerViewHeight, transform);
        this.parts = new LinkedList<>();
    }

    /**
     * The prepended line becomes part 0, the line that addFirstPoints edits and buildParts uses as
     * the reference edge.
     */
    public void prependPart(MeasureLine part) {
        this.parts.add(0, part);
    }

    /**
     * Ignored on an empty list, where index 1 would be out of range; otherwise the new line
     * becomes part 1 and later parts shift back by one.
     */
    public void insertSecondPart(MeasureLine part) {
        if (this.parts.size() != 0) {
            this.parts.add(1, part);
        }
    }

    /**
     * True as soon as any part is valid with the other stroke, and false for a guide with no
     * parts; containsPoint below works the same way.
     */
    @Override
    public boolean isValidWith(Stroke other, PointF startP, PointF endP) {
        Iterator<MeasureLine> it = this.parts.iterator();
        while (it.hasNext()) {
            MeasureLine line = it.next();
            if (line.isValidWith(other, startP, endP)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean containsPoint(PointF position) {
        Iterator<MeasureLine> it = this.parts.iterator();
        while (it.hasNext()) {
            MeasureLine l = it.next();
            if (l.containsPoint(position)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void updateBounds() {
    }

    @Override
    public float distanceTo(float px, float py) {
        return 0.0f;
    }

    @Override
    public void draw(Canvas c) {
        if (this.parts.size() != 0) {
            if (this.closed) {
                this.parts.get(0).draw(c, (RectF) null);
            } else {
                this.parts.get(0).draw(c);
            }
            for (int i = 1; i < this.parts.size(); i++) {
                this.parts.get(i).draw(c);
            }
        }
    }

    @Override
    public void drawHandles(Canvas c, PointF transform) {
        Iterator<MeasureLine> it = this.parts.iterator();
        while (it.hasNext()) {
            MeasureLine line = it.next();
            line.drawHandles(c, transform);
        }
    }

    @Override
    public void draw(Canvas c, RectF clip) {
        Iterator<MeasureLine> it = this.parts.iterator();
        while (it.hasNext()) {
            MeasureLine line = it.next();
            line.draw(c, clip);
        }
    }

    @Override
    public void write(DataOutputStream output) throws IOException {
    }

    @Override
    public void collectInto(StrokeList e, List<Element> elements) {
        Iterator<MeasureLine> it = this.parts.iterator();
        while (it.hasNext()) {
            MeasureLine line = it.next();
            line.collectInto(e, elements);
        }
    }

    /**
     * Sets the dirty flag on each part present now; parts created later by buildParts are not
     * touched.
     */
    public void notifyChanged() {
        Iterator<MeasureLine> it = this.parts.iterator();
        while (it.hasNext()) {
            MeasureLine l = it.next();
            l.dirty = true;
        }
    }

    public void close() {
        this.closed = true;
    }

    /**
     * Maps the part count to a stage: 0 is READY, 1 DRAWING_FIRST, 2 DRAWING_SECOND and 4
     * COMPLETED. Any other count, such as 3 or 5, also reports READY.
     */
    public State getState() {
        return this.parts.size() == 0 ? State.READY : this.parts.size() == 1 ? State.DRAWING_FIRST : this.parts.size() == 2 ? State.DRAWING_SECOND : this.parts.size() == 4 ? State.COMPLETED : State.READY;
    }

    /**
     * Works only while exactly one part exists, and returns false when that line's pickPoint
     * rejects the points. Otherwise copyPoint is called with endPoint and the start point. It is
     * also called with the end point when endPoint lies closer to the end than to the start (d1 >
     * d2), and the method returns true.
     */
    public boolean addFirstPoints(PointF downPoint, PointF endPoint) {
        if (getState() != State.DRAWING_FIRST) {
            return false;
        }
        MeasureLine line = this.parts.get(0);
        if (line != null && !line.pickPoint(downPoint, endPoint)) {
            return false;
        }
        float d1 = distance(line.getStartPoint(), endPoint);
        float d2 = distance(line.getEndPoint(), endPoint);
        copyPoint(endPoint, line.getStartPoint());
        if (d1 > d2) {
            copyPoint(endPoint, line.getEndPoint());
            return true;
        }
        return true;
    }

    /**
     * Acts only with two or four parts: it moves part 1's end to pos, rebuilds parts 2 and 3 from
     * parts 0 and 1, and gives every part, new ones included, the guide's listener.
     */
    public void addPoint(PointF pos) {
        if (getState() == State.COMPLETED || getState() == State.DRAWING_SECOND) {
            MeasureLine line2 = this.parts.get(1);
            line2.moveEnd(pos);
            buildParts(this.parts.get(0), line2);
            Iterator<MeasureLine> it = this.parts.iterator();
            while (it.hasNext()) {
                MeasureLine l = it.next();
                l.setListener(this.listener);
            }
        }
    }

    /**
     * Keeps parts 0 and 1, finds the corner they share and derives the remaining two sides from
     * it.
     */
    private void buildParts(MeasureLine line1, MeasureLine line2) {
        PointF s1;
        PointF e1;
        PointF e2;
        this.parts.clear();
        this.parts.add(line1);
        this.parts.add(line2);
        // s1 is the shared point on line1, e1 is line1's far end and e2 is line2's far end. When
        // none of the first three pairs match, line1's end and line2's start are taken as the
        // corner.
        if (Stroke.samePoint(line1.getStartPoint(), line2.getStartPoint())) {
            PointF s12 = line1.getStartPoint();
            PointF e12 = line1.getEndPoint();
            e2 = line2.getEndPoint();
            e1 = e12;
            s1 = s12;
        } else if (Stroke.samePoint(line1.getStartPoint(), line2.getEndPoint())) {
            PointF s13 = line1.getStartPoint();
            PointF e13 = line1.getEndPoint();
            e2 = line2.getStartPoint();
            e1 = e13;
            s1 = s13;
        } else if (Stroke.samePoint(line1.getEndPoint(), line2.getStartPoint())) {
            PointF s14 = line1.getEndPoint();
            PointF e14 = line1.getStartPoint();
            e2 = line2.getEndPoint();
            e1 = e14;
            s1 = s14;
        } else {
            PointF s15 = line1.getEndPoint();
            PointF e15 = line1.getStartPoint();
            e2 = line2.getStartPoint();
            e1 = e15;
            s1 = s15;
        }
        // The third part starts as a zero-length line at e2 with line1's orientation, and
        // candidate ends are gathered around its start using line1's length.
        MeasureLine line = createLine(e2, e2);
        line.setVertical(line1.isVertical());
        line.setSlope(line1.getSlope());
        ArrayList<PointF> tempPoints = new ArrayList<>();
        PointF offsetPoint = line.getStartPoint();
        collectCirclePoints(line, offsetPoint, line1.getLength(), tempPoints);
        PointF endPoint = new PointF();
        Iterator<PointF> it = tempPoints.iterator();
        while (true) {
            if (it.hasNext()) {
                PointF pt = it.next();
                float x = pt.x - e2.x;
                float y = pt.y - e2.y;
                float v1x = e1.x - s1.x;
                float v1y = e1.y - s1.y;
                // Takes the first candidate whose offset from e2 points the same way as line1 from
                // s1 to e1, meaning a positive dot product. With s1 (0,0), e1 (10,0) and e2 (0,5),
                // a candidate (10,5) gives 10*10+0*0 = 100 and is taken, while (-10,5) gives -100
                // and is skipped. If no candidate qualifies, endPoint stays at (0,0).
                if ((x * v1x) + (y * v1y) > 0.0f) {
                    endPoint = pt;
                    break;
                }
            } else {
                break;
            }
        }
        line.moveEnd(endPoint);
        this.parts.add(line);
        // The fourth part joins line1's far end to the third part's end, closing the outline.
        MeasureLine line3 = createLine(e1, endPoint);
        line3.updateDivisionPoints();
        this.parts.add(line3);
    }

    /**
     * Returns null instead of throwing when the guide has no parts; getSecondPart does the same
     * with fewer than two.
     */
    public MeasureLine getFirstPart() {
        if (this.parts.size() == 0) {
            return null;
        }
        return this.parts.get(0);
    }

    public MeasureLine getSecondPart() {
        if (this.parts.size() < 2) {
            return null;
        }
        return this.parts.get(1);
    }
}
