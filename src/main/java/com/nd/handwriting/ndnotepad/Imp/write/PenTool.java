/*
 * Base pen tool that sets up an anti-aliased, round-capped paint and buffers stroke points in
 * parallel x, y and pressure arrays. commitSegment turns the buffered batch into a BrushUtil
 * segment, hands it to the view, and keeps the last point so the next batch continues from it.
 * updatePaint copies the view's pen color and stroke width into the paint, and onReset drops any
 * buffered points.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class PenTool extends BaseWriteTool {
    // ////////////////////////////////////////////////////////////////////////////
    // Constructor
    // ////////////////////////////////////////////////////////////////////////////

    protected PenTool(StrokeList strokes) {
        super(strokes);

        paint.setAntiAlias(true);
        // Opaque black is only the starting color; updatePaint later replaces it with the view's
        // pen color.
        paint.setARGB(0xFF, 0x00, 0x00, 0x00);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    // ////////////////////////////////////////////////////////////////////////////
    // State
    // ////////////////////////////////////////////////////////////////////////////

    protected int pointCount = 0;

    // Point buffers, flushed by commitSegment()
    protected float[] xs = new float[1024];

    /**
     * Indexed like xs: entry i of xs, ys and pressures together make one point, and only the first
     * pointCount entries are in use.
     */
    protected float[] ys = new float[1024];

    protected float[] pressures = new float[1024];

    BrushUtil segment = null;

    // ////////////////////////////////////////////////////////////////////////////
    // 实现
    // ////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onReset() {
        super.onReset();

        // Without this, the next stroke would start from the point commitSegment kept from the
        // previous stroke.
        pointCount = 0;
    }

    protected void updatePaint() {
        int penColor = view.getPenColor();
        int alpha = Color.alpha(penColor);
        int red = Color.red(penColor);
        int green = Color.green(penColor);
        int blue = Color.blue(penColor);

        // The pen color is split into its four channels, so the paint also takes the pen color's
        // alpha.
        paint.setARGB(alpha, red, green, blue);

        float strokeWidth = getStrokeWidth();
        paint.setStrokeWidth(strokeWidth);

    }

    private final Rect tempRect = new Rect();

    protected final Paint paint = new Paint();

    protected void commitSegment() {
        if (pointCount == 0) {
            return;
        }

        // A single point is doubled so each segment has at least two points; a tap at (5,7) is
        // sent as (5,7),(5,7).
        if (pointCount == 1) {
            pointCount = 2;
            xs[1] = xs[0];
            ys[1] = ys[0];
            pressures[1] = pressures[0];
        }

        // Only the first pointCount entries of the shared buffers belong to this segment.
        BrushUtil s = BrushUtil.create(view.getStrokeId(), // stroke ID
                view.getPenThickness(), // pen thickness
                view.getPenColor(), // color
                getPage().getTransform(), // page transformation
                xs,
                ys,
                pressures,
                pointCount, // point count
                view.getToolType() // tool type
        );

        view.addSegment(s);

        // Keep one point from the last batch.
        xs[0] = xs[pointCount - 1];
        ys[0] = ys[pointCount - 1];
        pressures[0] = pressures[pointCount - 1];
        // With one point kept, the next batch starts where this one ended, so segments join; after
        // 6 points, index 5 moves to index 0.
        pointCount = 1;
    }
}
