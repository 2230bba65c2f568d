/*
 * Each draw rebuilds a circle path from the current size and padding, clips the canvas to it
 * around ImageView's own drawing, then restores the canvas.
 */
package com.nd.pad.icr.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image only inside the largest circle centred in its padded area.
 */
public class CircleImageView extends ImageView {

    /**
     * Reused across draws and reset each time, so drawing allocates no new path.
     */
    private final Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        mClipPath.reset();
        // The smaller padded side sets the radius, e.g. a 100x60 area gives radius 30.
        mClipPath.addCircle(getPaddingLeft() + width / 2, getPaddingTop() + height / 2,
                Math.min(width, height) / 2, Path.Direction.CW);
        // The save and restore pair keeps the clip from reaching anything drawn after this view.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
