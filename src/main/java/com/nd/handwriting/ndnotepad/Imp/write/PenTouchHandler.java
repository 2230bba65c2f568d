/*
 * Turns pen touch and hover events into measuring guides on the current page: straight lines, arcs
 * and two-part curve guides, chosen by mode. A down event starts a stroke in currentStroke or
 * continues the pending one. Move events stretch it, snapping to nearby strokes and known
 * crossings, and an up event commits it into the page elements. Hover events show handles on the
 * stroke under the pointer, and a hover held still for the long-press timeout pins an anchor from
 * which a live distance is measured. Crossings between page strokes are cached in intersections by
 * a debounced task, and drawContent paints all transient overlays over the page bitmap.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.nd.handwriting.ndnotepad.Imp.write.CurveGuide.State;
import com.nd.handwriting.ndnotepad.Imp.write.Stroke.GuideKind;
import com.nd.handwriting.ndnotepad.Imp.write.Stroke.ShapeListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Receives shape creation and change callbacks from the strokes it builds, since each stroke gets
 * this handler as its listener on the down event.
 */
public class PenTouchHandler extends BaseWriteTool implements ShapeListener {
    private static boolean enabled = true;
    /**
     * Overwritten with the display's horizontal dpi by every constructed handler and, being
     * static, shared by all instances.
     */
    public static float screenDpi = 160.0F;
    protected final Paint paint = new Paint();
    protected Paint indicatorPaint;
    private GuideKind lastMode = GuideKind.ART;
    private GuideKind mode = GuideKind.ART;
    private Stroke currentStroke;
    private Stroke startStroke;
    private Stroke hitStroke;
    private PointF lastPoint;
    private Stroke hoverStroke;
    private PointF longPressPoint;
    private Stroke longPressStroke;
    private Handler handler;
    private Runnable longPressRunnable;
    /**
     * Arcs whose guides are drawn this frame: those with a centre near the hover point, or those
     * crossed by the line being drawn.
     */
    private LinkedList<ArcStroke> selectedStrokes = new LinkedList();
    /**
     * Angle markers drawn beside the line being drawn, rebuilt on each processLineStroke call.
     */
    private LinkedList<DeferredDraw> deferredDraws = new LinkedList();
    private PointF lastHoverPoint;
    /**
     * Cached crossing points of page strokes, rebuilt by IntersectionUpdater and read by
     * findStrokeAt for snapping.
     */
    private LinkedList<PenTouchHandler.Intersection> intersections = new LinkedList();
    /**
     * The one queued update, kept so that a newer request can cancel it.
     */
    private PenTouchHandler.IntersectionUpdater pendingUpdate;

    public PenTouchHandler(StrokeList owner) {
        super(owner);
        screenDpi = owner.getContext().getResources().getDisplayMetrics().xdpi;
        this.indicatorPaint = new Paint();
        this.indicatorPaint.setColor(-65536);
        this.indicatorPaint.setStrokeWidth(5.0F);
        this.indicatorPaint.setStrokeCap(Paint.Cap.ROUND);
        this.setMode(owner.getToolStyle());
        // The Handler binds to the looper of the constructing thread, so the long-press check and
        // the crossing rebuilds run on that thread.
        this.handler = new Handler();
        this.longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Once an anchor is pinned it stays until hover exit, so extra posts of this
                // runnable do nothing.
                if (PenTouchHandler.this.longPressPoint != null) {
                    return;
                }
                // The last snapped hover point and the stroke under it become the measuring
                // anchor.
                PenTouchHandler.this.longPressPoint = PenTouchHandler.this.lastPoint;
                PenTouchHandler.this.longPressStroke = PenTouchHandler.this.hoverStroke;
            }
        };
        // Builds the first crossing cache from strokes already on the page, 100 ms later.
        this.scheduleIntersectionUpdate((Stroke)null);
    }

    /**
     * Maps the tool style: 1 gives ART, 2 gives PARALLEN_LOGRAM and any other value gives LINE.
     * The previous mode is kept so the next touch event sees the switch and drops an unfinished
     * stroke; calling it with the mode already active changes nothing.
     */
    public void setMode(int item) {
        this.lastMode = this.mode;
        switch(item) {
            case 1:
                this.mode = GuideKind.ART;
                break;
            case 2:
                this.mode = GuideKind.PARALLEN_LOGRAM;
                break;
            default:
                this.mode = GuideKind.LINE;
        }

    }

    public static boolean isEnabled() {
        return enabled;
    }

    @Override
    protected void onCancel() {
        // invalidate only queues a redraw, so the next draw already sees the cleared fields.
        this.view.invalidate();
        this.currentStroke = null;
        this.hoverStroke = null;
        this.selectedStrokes.clear();
    }

    /**
     * Finds the stroke under point and writes the snapped position into intersection; when nothing
     * is hit it returns null and intersection holds just the rounded point. A cached crossing
     * within Stroke.hitRadius wins first and returns its first listed stroke. Otherwise the page
     * is scanned: the first MeasureLine that accepts the point returns at once, while among arcs
     * the last accepting one in page order is kept. exclude goes to isValidWith so the stroke
     * being drawn can be skipped.
     */
    private Stroke findStrokeAt(Stroke exclude, PointF point, PointF intersection) {
        // Mode 4 is ROUND_HALF_UP, so the default result is whole pixels: (10.5, 3.4) becomes (11,
        // 3).
        intersection.x = new BigDecimal((double)point.x).setScale(0, 4).intValue();
        intersection.y = new BigDecimal((double)point.y).setScale(0, 4).intValue();
        if (isEnabled()) {
            // snap to a known crossing of two shapes first
            for(Iterator iterator = this.intersections.iterator(); iterator.hasNext();) {
                Intersection connection = (Intersection)iterator.next();
                if (Stroke.isNearPoint(connection.point, Stroke.hitRadius, point)) {
                    intersection.x = connection.point.x;
                    intersection.y = connection.point.y;
                    // A matching crossing with no strokes still moves the point, and the loop and
                    // the page scan go on.
                    if (connection.strokes.size() > 0) {
                        return connection.strokes.get(0);
                    }
                }
            }
        }

        Stroke finalConnection = null;
        PointF arcPoint = new PointF();
        Iterator elementIterator = this.getPage().elements.iterator();

        while(elementIterator.hasNext()) {
            Element e = (Element)elementIterator.next();
            if (e instanceof Stroke) {
                Stroke s = (Stroke)e;
                if (s.isValidWith(exclude, point, intersection)) {
                    if (s instanceof ArcStroke) {
                        Stroke.copyPoint(arcPoint, intersection);
                        finalConnection = s;
                    } else if (s instanceof MeasureLine) {
                        // a line hit is taken at once
                        return s;
                    }
                }
            }
        }

        if (finalConnection != null) {
            // restore the point found on the last hit arc
            Stroke.copyPoint(intersection, arcPoint);
        }

        return finalConnection;
    }

    /**
     * Selects every arc whose centre is near the hover point so its guides are drawn; the list is
     * rebuilt from scratch on each call.
     */
    private void updateSelectionAt(PointF item) {
        this.selectedStrokes.clear();
        Iterator iterator = this.getPage().elements.iterator();

        while(iterator.hasNext()) {
            Element element = (Element)iterator.next();
            if (element instanceof ArcStroke) {
                ArcStroke stroke = (ArcStroke)element;
                if (stroke.isNearCenter(item)) {
                    this.selectedStrokes.add(stroke);
                }
            }
        }

    }

    /**
     * Selects arcs that the given line really crosses: a crossing point counts only if
     * containsPoint puts it on the line, and an arc crossed at two such points is added once per
     * point. A null item or anything other than a MeasureLine leaves the selection empty.
     */
    private void updateSelectionFor(Stroke item) {
        this.selectedStrokes.clear();
        if (item != null && item instanceof MeasureLine) {
            Iterator elementIterator = this.getPage().elements.iterator();

            while(elementIterator.hasNext()) {
                Element element = (Element)elementIterator.next();
                if (element instanceof ArcStroke) {
                    ArcStroke arcStroke = (ArcStroke)element;
                    ArrayList intersections = new ArrayList();
                    if (Stroke.computeIntersections(item, arcStroke, intersections)) {
                        Iterator pointIterator = intersections.iterator();

                        while(pointIterator.hasNext()) {
                            PointF p = (PointF)pointIterator.next();
                            if (item.containsPoint(p)) {
                                this.selectedStrokes.add(arcStroke);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Debounces the crossing rebuild: any queued update is cancelled and a new one runs after 100
     * ms, so a burst of changes costs one rebuild. The given stroke is left out of the pairing,
     * and null keeps all strokes.
     */
    private void scheduleIntersectionUpdate(Stroke stroke) {
        if (this.pendingUpdate != null) {
            this.handler.removeCallbacks(this.pendingUpdate);
        }

        this.pendingUpdate = new PenTouchHandler.IntersectionUpdater(stroke);
        this.handler.postDelayed(this.pendingUpdate, 100L);
    }

    /**
     * Sets the line's end to the snapped pointer position and prepares angle markers. When nothing
     * is hit, the end may be reflected against a previous MeasureLine through tryReflect, and the
     * length is adjusted; a snapped end is kept as found. lastStroke is paired with the start and
     * the hit stroke with the end.
     */
    private void processLineStroke(MeasureLine line, Stroke lastStroke, PointF point) {
        PointF pin = new PointF();
        // The line itself is excluded so that its own end does not snap onto it.
        this.hitStroke = this.findStrokeAt(line, point, pin);
        line.setEndPoint(pin);
        if (this.hitStroke == null) {
            line.notifyChanged();
        }

        if (this.hitStroke == null && lastStroke != null && lastStroke instanceof MeasureLine && line.tryReflect((MeasureLine)lastStroke, line.getStartPoint(), point, pin)) {
            line.setEndPoint(pin);
        }

        if (this.hitStroke == null) {
            line.adjustLength();
        }

        line.updateDivisionPoints();
        // Markers are rebuilt on every call, and addDeferredDraw drops any neighbour that is not a
        // MeasureLine, so arcs get no angle marker.
        this.deferredDraws.clear();
        this.addDeferredDraw(lastStroke, line.getStartPoint(), line.getEndPoint());
        this.addDeferredDraw(this.hitStroke, line.getEndPoint(), line.getStartPoint());
    }

    /**
     * Handles down (0), up (1) and move (2). Down begins a stroke at the snapped point or
     * continues the pending one, move stretches it, and up commits it unless it is still
     * unfinished; every path returns false.
     */
    @Override
    protected boolean onTouchEvent(MotionEvent e) {
        // A mode switch since the last event drops the unfinished stroke of the old mode.
        if(this.lastMode != this.mode) {
            this.currentStroke = null;
            this.lastMode = this.mode;
        }
        switch(e.getActionMasked()) {
        case 0:
            PointF pf = new PointF(e.getX(), e.getY());
            PointF pt = new PointF();
            this.startStroke = this.findStrokeAt((Stroke)null, pf, pt);
            if(this.mode == GuideKind.LINE) {
                // A new line starts at zero length at the snapped point.
                this.currentStroke = new MeasureLine(this.view.getContext(), pt, pt, this.view.getPenThickness(), this.view.getPenColor(), this.getPage().getTransform());
            } else if(this.mode == GuideKind.ART) {
                // An arc is built over two presses: the first down sets its centre, and a later
                // down sets the start point on the same pending arc.
                if(this.currentStroke == null) {
                    ArcStroke curveGuide = new ArcStroke(this.view.getPenThickness(), this.view.getPenColor(), this.getPage().getTransform());
                    curveGuide.setCenter(pt);
                    this.currentStroke = curveGuide;
                } else {
                    this.currentStroke.setStartPoint(pt);
                }
            } else if(this.mode == GuideKind.PARALLEN_LOGRAM) {
                if(this.currentStroke == null) {
                    CurveGuide line = new CurveGuide(this.view.getContext(), this.view.getPenThickness(), this.view.getPenColor(), this.getPage().getTransform());
                    line.prependPart(new MeasureLine(this.view.getContext(), pt, pt, this.view.getPenThickness(), this.view.getPenColor(), this.getPage().getTransform()));
                    this.currentStroke = line;
                } else if(this.currentStroke instanceof CurveGuide) {
                    CurveGuide guide = (CurveGuide)this.currentStroke;
                    PointF hotPoint = new PointF();
                    // addFirstPoints decides whether this press continues the guide. On success
                    // hotPoint receives where the second part begins; otherwise a fresh guide
                    // replaces the pending one.
                    if(!guide.addFirstPoints(pf, hotPoint)) {
                        CurveGuide line1 = new CurveGuide(this.view.getContext(), this.view.getPenThickness(), this.view.getPenColor(), this.getPage().getTransform());
                        this.currentStroke = line1;
                        line1.prependPart(new MeasureLine(this.view.getContext(), pt, pt, this.view.getPenThickness(), this.view.getPenColor(), this.getPage().getTransform()));
                    } else {
                        MeasureLine line2 = new MeasureLine(this.view.getContext(), hotPoint, hotPoint, this.view.getPenThickness(), this.view.getPenColor(), this.getPage().getTransform());
                        // The second part takes the first part's length as its fixed ratio, and
                        // startStroke points at the first part so that its angle marker is drawn
                        // against it.
                        line2.setFixedRatio(guide.getFirstPart().getLength());
                        guide.insertSecondPart(line2);
                        this.startStroke = guide.getFirstPart();
                    }
                }
            }

            // Hover handles and lastPoint follow the pressed point until the stroke grows past 15
            // units.
            this.hoverStroke = this.startStroke;
            this.lastPoint = pt;
            // Registering this handler makes shape creation and changes schedule a crossing
            // rebuild.
            this.currentStroke.setListener(this);
            break;
        case 1:
            // An arc whose start point is still (0, 0) has only its centre, so it is not committed
            // and stays pending for the next press.
            if(this.mode == GuideKind.ART) {
                PointF startPoint = this.currentStroke.getStartPoint();
                if(startPoint.x == 0.0F && startPoint.y == 0.0F) {
                    return false;
                }
            } else if(this.mode == GuideKind.PARALLEN_LOGRAM) {
                // A guide still on its first part is closed. Any state short of COMPLETED keeps
                // the guide pending without committing it, and its angle markers are cleared.
                CurveGuide stroke1 = (CurveGuide)this.currentStroke;
                if(stroke1.getState() == State.DRAWING_FIRST) {
                    stroke1.close();
                }

                if(stroke1.getState() != State.COMPLETED) {
                    this.deferredDraws.clear();
                    this.view.invalidate();
                    return false;
                }

                stroke1.notifyChanged();
            }

            // Committing marks the stroke drawn, hands it to the page elements, rebuilds crossings
            // for all strokes and clears the transient state.
            this.currentStroke.drawn = true;
            this.currentStroke.collectInto(this.view, this.getPage().elements);
            this.deferredDraws.clear();
            this.scheduleIntersectionUpdate((Stroke)null);
            this.currentStroke = null;
            this.selectedStrokes.clear();
            break;
        case 2:
            // Moves are ignored until the pending arc has a start point.
            if(this.mode == GuideKind.ART) {
                PointF startPoint = this.currentStroke.getStartPoint();
                if(startPoint.x == 0.0F && startPoint.y == 0.0F) {
                    return false;
                }
            }

            PointF hitPoint = new PointF();
            PointF touchPoint = new PointF(e.getX(), e.getY());
            // The raw pointer is set first; the branches below may then replace the end with a
            // snapped one.
            this.currentStroke.setEndPoint(touchPoint);
            if(this.currentStroke instanceof CurveGuide) {
                CurveGuide guide = (CurveGuide)this.currentStroke;
                MeasureLine part;
                if(guide.getState() == State.DRAWING_FIRST) {
                    // While the guide is on its first part, arcs it crosses are highlighted.
                    part = guide.getFirstPart();
                    this.updateSelectionFor(part);
                } else {
                    part = guide.getSecondPart();
                }

                this.processLineStroke(part, this.startStroke, touchPoint);
                // Once the part is longer than 15 units, the handles at its start are hidden.
                if(part.getLength() > 15.0F) {
                    this.hoverStroke = null;
                }

                if(guide.getState() != State.DRAWING_FIRST) {
                    // In the second state each snapped end is also added to the guide's points.
                    guide.addPoint(part.getEndPoint());
                }
            } else if(this.currentStroke instanceof MeasureLine) {
                this.processLineStroke((MeasureLine)this.currentStroke, this.startStroke, touchPoint);
                if(((MeasureLine)this.currentStroke).getLength() > 15.0F) {
                    this.hoverStroke = null;
                }

                this.updateSelectionFor(this.currentStroke);
            } else if(this.currentStroke instanceof ArcStroke) {
                // lastPoint and hoverStroke are cleared, so no hover handles show while the arc's
                // end snaps to strokes other than the arc itself.
                this.lastPoint = null;
                this.hoverStroke = null;
                this.hitStroke = this.findStrokeAt(this.currentStroke, touchPoint, hitPoint);
                this.currentStroke.setEndPoint(hitPoint);
            }
        }
        this.view.invalidate();
        return false;
    }

    /**
     * Queues an angle marker for a neighbouring MeasureLine; null or any other stroke type adds
     * nothing.
     */
    private void addDeferredDraw(Stroke stroke, PointF start, PointF end) {
        if(stroke != null && stroke instanceof MeasureLine) {
            PenTouchHandler.DeferredDraw draw = new PenTouchHandler.DeferredDraw();
            draw.stroke = (MeasureLine)stroke;
            draw.start = start;
            draw.end = end;
            this.deferredDraws.add(draw);
        }

    }

    /**
     * Handles hover events: hover move (7) and enter (9) track the pointer, hover exit (10) resets
     * everything, and other actions only redraw. Every path returns true.
     */
    @Override
    public boolean onExtraTouch(MotionEvent e) {
        switch(e.getActionMasked()) {
            case 7:
            case 9:
                PointF pf = new PointF(e.getX(), e.getY());
                PointF pt = new PointF();
                // Without an anchor the hover only finds the stroke and snapped point under the
                // pointer. With one, a temporary line from the anchor goes through
                // processLineStroke, so the measuring preview snaps and shows angle markers like a
                // drawn line.
                if(this.longPressPoint == null) {
                    this.hoverStroke = this.findStrokeAt(null, pf, pt);
                    this.lastPoint = pt;
                } else {
                    MeasureLine line = new MeasureLine(this.view.getContext(), this.longPressPoint, pf, this.view.getPenThickness(), this.view.getPenColor(), this.getPage().getTransform());
                    this.processLineStroke(line, this.longPressStroke, pf);
                    this.hoverStroke = this.hitStroke;
                    this.lastPoint = line.getEndPoint();
                }

                // The long-press timer is cancelled only when the snapped point moves, so holding
                // still keeps earlier posts and the first one fires after the timeout.
                if(this.longPressPoint == null && !Stroke.samePoint(this.lastHoverPoint, this.lastPoint)) {
                    this.handler.removeCallbacks(this.longPressRunnable);
                }

                this.lastHoverPoint = this.lastPoint;
                this.updateSelectionAt(pf);
                // No timer is posted once an anchor exists or while an arc is being drawn.
                if(this.longPressPoint == null && (this.currentStroke == null || !(this.currentStroke instanceof ArcStroke))) {
                    this.handler.postDelayed(this.longPressRunnable, (long) ViewConfiguration.getLongPressTimeout());
                }
                break;
            case 8:
            default:
                break;
            // Hover exit cancels the timer and drops the anchor and all hover overlays.
            case 10:
                this.handler.removeCallbacks(this.longPressRunnable);
                this.lastPoint = null;
                this.selectedStrokes.clear();
                this.longPressPoint = null;
                this.hoverStroke = null;
                this.deferredDraws.clear();
        }

        this.view.invalidate();
        return true;
    }

    /**
     * Paints the page bitmap, then the stroke in progress, angle markers, guides of selected arcs,
     * hover handles, the radius label of an arc in ART mode, and last the anchor with a segment
     * and distance label to lastPoint. Later items draw over earlier ones.
     */
    @Override
    protected void drawContent(Canvas canvas, Bitmap bitmap) {
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        if(this.currentStroke != null) {
            this.currentStroke.draw(canvas);
        }

        for(PenTouchHandler.DeferredDraw draw : this.deferredDraws) {
            if(draw.stroke != null) {
                draw.stroke.drawAngle(canvas, draw.stroke, draw.start, draw.end);
            }
        }

        for(ArcStroke arcStroke : this.selectedStrokes) {
            arcStroke.drawGuides(canvas);
        }

        if(this.hoverStroke != null) {
            this.hoverStroke.drawHandles(canvas, this.lastPoint);
        }

        if(this.currentStroke != null && this.currentStroke instanceof ArcStroke && this.mode == GuideKind.ART) {
            ((ArcStroke)this.currentStroke).drawRadiusLabel(canvas, this.lastPoint);
        }

        if(this.longPressPoint != null) {
            Stroke.drawPoint(canvas, this.longPressPoint);
            if(this.lastPoint != null) {
                // The pixel distance is converted by Stroke.toCentimeters and printed unformatted
                // through String.valueOf.
                float length = Stroke.toCentimeters(Stroke.distance(this.longPressPoint, this.lastPoint));
                Stroke.drawLabel(canvas, this.longPressPoint, this.lastPoint, String.valueOf(length));
                Stroke.drawSegment(canvas, this.longPressPoint, this.lastPoint);
            }
        }

    }

    @Override
    public void onShapeCreated(Stroke shape) {
        // The newly created shape is left out of this rebuild.
        this.scheduleIntersectionUpdate(shape);
    }

    @Override
    public void onChanged() {
        // Any change rebuilds crossings for all page strokes.
        this.scheduleIntersectionUpdate((Stroke)null);
    }

    /**
     * An angle marker: the line whose drawAngle is called and the two points passed to it.
     */
    private class DeferredDraw {
        MeasureLine stroke;
        PointF start;
        PointF end;

        private DeferredDraw() {
        }
    }

    /**
     * A cached crossing point and the strokes that meet there, with a MeasureLine listed first
     * whenever one is involved.
     */
    private class Intersection {
        PointF point;
        LinkedList<Stroke> strokes;

        private Intersection() {
            this.strokes = new LinkedList();
        }
    }

    /**
     * Rebuilds the crossing cache on the handler thread and then gives the full point list to
     * every stroke.
     */
    class IntersectionUpdater implements Runnable {
        Stroke stroke;

        public IntersectionUpdater(Stroke stroke) {
            this.stroke = stroke;
        }

        @Override
        public void run() {
            ArrayList points = new ArrayList();
            // The cache is cleared first so that crossings of removed or moved strokes disappear.
            PenTouchHandler.this.intersections.clear();
            int i = 0;

            while(true) {
                while(i < PenTouchHandler.this.getPage().elements.size()) {
                    Element e = PenTouchHandler.this.getPage().elements.get(i);
                    // Each pair is tested once because e2 only runs over later indices: strokes A,
                    // B, C give A-B, A-C and B-C, and excluding B leaves only A-C. The excluded
                    // stroke is matched by identity.
                    if(e instanceof Stroke && (this.stroke == null || this.stroke != e)) {
                        int i2 = i + 1;

                        while(true) {
                            while(i2 < PenTouchHandler.this.getPage().elements.size()) {
                                Element e2 = PenTouchHandler.this.getPage().elements.get(i2);
                                if(e2 instanceof Stroke && (this.stroke == null || this.stroke != e2)) {
                                    ArrayList shapePoints = new ArrayList();
                                    // One Intersection is made per crossing point, so a pair
                                    // crossing at two points gives two entries.
                                    if(Stroke.intersectShapes((Stroke)e, (Stroke)e2, shapePoints)) {
                                        Iterator pointIterator = shapePoints.iterator();

                                        while(pointIterator.hasNext()) {
                                            PointF point = (PointF)pointIterator.next();
                                            PenTouchHandler.Intersection item = new PenTouchHandler.Intersection();
                                            item.point = point;
                                            // a line is listed first so it is preferred when snapping
                                            if(e instanceof MeasureLine) {
                                                item.strokes.add((Stroke)e);
                                                item.strokes.add((Stroke)e2);
                                            } else {
                                                item.strokes.add((Stroke)e2);
                                                item.strokes.add((Stroke)e);
                                            }

                                            PenTouchHandler.this.intersections.add(item);
                                        }
                                    }

                                    ++i2;
                                } else {
                                    ++i2;
                                }
                            }

                            // The inner loop ends with ++i and break, which moves the outer loop
                            // to the next stroke.
                            ++i;
                            break;
                        }
                    } else {
                        ++i;
                    }
                }

                // Every stroke, including the excluded one, receives this same shared list of all
                // crossing points.
                for(PenTouchHandler.Intersection item : PenTouchHandler.this.intersections) {
                    points.add(item.point);
                }

                Iterator elementIterator = PenTouchHandler.this.getPage().elements.iterator();

                while(elementIterator.hasNext()) {
                    Element element = (Element)elementIterator.next();
                    if(element instanceof Stroke) {
                        ((Stroke)element).setPoints(points);
                    }
                }

                return;
            }
        }
    }
}
