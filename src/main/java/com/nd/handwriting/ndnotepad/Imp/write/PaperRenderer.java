/*
 * Paints the page background behind the ink. drawPaper either clears every pixel with a CLEAR-mode
 * paint for the transparent style, or draws the cell and then dispatches on the background style.
 * The cell is a cellWidth × cellHeight rectangle whose top-left comes from the transform's x and
 * y; cellBounds is recomputed by fillOutsideCell and then drawn by drawCell. Cell size stays zero
 * until setCellSize or assignCellSize runs.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.nd.handwriting.ndnotepad.Imp.write.PageBackground.BackgroundStyle;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Displays a background for the ink and keeps track of the visible cell.
 */
public class PaperRenderer {
    private BackgroundStyle paperStyle = BackgroundStyle.EMPTY;
    private float cellWidth;
    private float cellHeight;

    private final RectF cellBounds = new RectF();
    /**
     * Shared by the drawing methods, so each sets its own color before use.
     */
    private final Paint paint = new Paint();
    /**
     * CLEAR mode makes drawing with this paint erase pixels to transparent.
     */
    private final Paint eraserPaint = new Paint();
    private int backgroundColor  = Color.WHITE;

    public PaperRenderer() {
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void setPaperStyle(BackgroundStyle paperStyle) {
        this.paperStyle = paperStyle;
        // The shared paint also gets butt caps whenever the style changes.
        paint.setStrokeCap(Paint.Cap.BUTT);
    }

    public void setCellSize(float w, float h) {
        cellHeight = h;
        cellWidth = w;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * When the dirty area reaches outside the cell, the whole canvas is filled with the background
     * color first.
     */
    private void fillOutsideCell(Canvas canvas, RectF dirty, Transform2D transform) {
        cellBounds.set(transform.x, transform.y, transform.x + cellWidth, transform.y + cellHeight);
        if (!cellBounds.contains(dirty)) {
            canvas.drawColor(backgroundColor);
        }
    }

    /** draws the current cell with its background color */
    public void drawCell(Canvas canvas, RectF dirty, Transform2D transform) {
        fillOutsideCell(canvas, dirty, transform);
        paint.setColor(backgroundColor);
        canvas.drawRect(cellBounds, paint);
    }

    public void drawPaper(Canvas canvas, RectF dirty, Transform2D transform) {
        if (paperStyle == BackgroundStyle.TRANSPARENT) {
            // Transparent pages erase the canvas and draw no cell.
            canvas.drawPaint(eraserPaint);
            return;
        } else {
            drawCell(canvas, dirty, transform);

            switch (paperStyle) {
                case DAYPLANNER:
                    drawDayPlannerLines(canvas, transform, Calendar.getInstance());
                    break;
                case CORNELLNOTES:
                    drawCornellLines(canvas, transform);
                    break;
                case RULED:
                    // The three ruled styles differ only in the two numbers passed.
                    drawRuledLines(canvas, transform, 15f, 31.75f);
                    break;
                case COLLEGERULED:
                    drawRuledLines(canvas, transform, 5f, 31.75f);
                    break;
                case NARROWRULED:
                    drawRuledLines(canvas, transform, 5f, 0);
                    break;
                case QUAD:
                    drawQuadLines(canvas, transform);
                    break;
                case MUSIC:
                    drawMusicLines(canvas, transform);
                    break;
                case EMPTY:
                    // An empty page fills the entire canvas after the cell.
                    canvas.drawColor(backgroundColor);
                    break;
            }
        }
    }

    private void drawDayPlannerLines(Canvas canvas, Transform2D transform,
                                     Calendar calendar) {
    }

    private void drawCornellLines(Canvas canvas, Transform2D transform) {
    }

    private void drawRuledLines(Canvas canvas, Transform2D transform,
                                float verticalSpacing, float marginPosition) {
    }

    private void drawQuadLines(Canvas canvas, Transform2D transform) {
    }

    private void drawMusicLines(Canvas canvas, Transform2D transform) {
    }

    public boolean write(DataOutputStream out) throws IOException {
        return true;
    }

    /**
     * Package-private counterpart of setCellSize with the same effect.
     */
    void assignCellSize(float cellWidth, float cellHeight) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public float getCellHeight() {
        return cellHeight;
    }
}
