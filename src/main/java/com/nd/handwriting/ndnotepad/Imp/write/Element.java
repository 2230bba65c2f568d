/*
 * Abstract base for drawable page elements tagged with a tool type and a color index. Subclasses
 * supply distance, drawing, hit testing, serialization and bounds computation. The base caches
 * bounds behind a dirty flag that addPoint raises and the getters check, and it keeps the last
 * input point with its pressure. intersectsLine is a shared segment-versus-rectangle helper for
 * subclasses.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class Element {
    protected ToolType owner;
    protected int colorIndex = -1;
    protected Transform2D lastPoint = new Transform2D();
    protected float lastX = 0.0f;
    protected float lastY = 0.0f;
    protected float pressure = 1.0f;
    protected RectF bounds = new RectF();
    protected Rect boundsRect = new Rect();
    /**
     * Starts true so the first bounds query always runs updateBounds.
     */
    protected boolean dirty = true;
    protected boolean drawn = false;


    protected Element(ToolType owner) {
        this.owner = owner;
    }

    /**
     * Copies the owner, the color index and the source's last point, including its pressure
     * through addPoint. Bounds and drawn state start fresh. Field initializers have already run
     * here, so lastPoint exists before addPoint compares against it.
     */
    protected Element(Element src) {
        this.owner = src.owner;
        addPoint(src.lastPoint);
        this.colorIndex = src.colorIndex;
    }

    public ToolType getOwner() {
        return owner;
    }


    public void setColorIndex(int index) {
        colorIndex = index;
    }

    public int getColorIndex() {
        return colorIndex;
    }


    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
    }

    /**
     * Recomputes lazily through the subclass's updateBounds while dirty is set, and returns the
     * cached field itself.
     */
    public RectF getBounds() {
        if (dirty) updateBounds();
        return bounds;
    }

    public Rect getBoundsRect() {
        if (dirty) updateBounds();
        return boundsRect;
    }

    public abstract float distanceTo(float x, float y);

    public abstract void draw(Canvas canvas, RectF dirtyRect);


    public abstract boolean intersects(RectF area);


    /**
     * The base version returns null; subclasses may override it to cut themselves by a region.
     */
    public Element[] split(RectF region) {
        return null;
    }


    /**
     * Returns the previous state and marks the element drawn: the first call returns false, and
     * later calls return true until setDrawn(false).
     */
    public boolean checkAndSetDrawn() {
        boolean wasDrawn = drawn;
        if (!drawn) drawn = true;
        return wasDrawn;
    }

    public abstract void write(DataOutputStream out) throws IOException;

    protected abstract void updateBounds();

    protected boolean intersectsLine(float x1, float y1, float x2, float y2,
                                     float rectLeft, float rectTop,
                                     float rectRight, float rectBottom) {

        // After the trivial rejections, each rectangle edge is tested with strict comparisons.
        // Example: segment (0,5)-(10,5) against left 2, top 0, right 8, bottom 10 is not rejected,
        // the slope is 0, and the left-edge y is 5, which lies inside 0..10, so the result is
        // true.
        boolean intersects = false;
        // Quick test to see if we can trivially reject this
        if ((x1 <= rectLeft) && (x2 <= rectLeft))
            return false;
        else if ((y1 <= rectTop) && (y2 <= rectTop))
            return false;
        else if ((x1 >= rectRight) && (x2 >= rectRight))
            return false;
        else if ((y1 >= rectBottom) && (y2 >= rectBottom))
            return false;

        // Calculate the point of intersection
        float slope = (y2 - y1) / (x2 - x1);
        // Left side
        float i = slope * (rectLeft - x1) + y1;
        if (i > rectTop && i < rectBottom)
            intersects = true;
        else {
            // Right side
            i = slope * (rectRight - x1) + y1;
            if (i > rectTop && i < rectBottom)
                intersects = true;
            else {
                // Top
                i = (rectTop - y1) / slope + x1;
                if (i > rectLeft && i < rectRight)
                    intersects = true;
                else {
                    // Bottom
                    i = (rectBottom - y1) / slope + x1;
                    if (i > rectLeft && i < rectRight)
                        intersects = true;
                }
            }
        }
        return intersects;
    }

    protected void addPoint(Transform2D p) {
        // A point equal to the last one is ignored, so repeated samples don't mark the bounds
        // dirty.
        if (!lastPoint.isEqualTo(p)) {
            lastPoint.set(p);
            lastX = p.x;
            lastY = p.y;
            pressure = p.scale;
            dirty = true;
        }
    }

    public static enum ToolType {PEN, PENCIL, ART_BRUSH, CALLIGRAPHY_BRUSH, HIGHLIGHTER_PEN, CORRECTION_PEN, MOVE, ERASER, TEXT, IMAGE, SHAPE}
}
