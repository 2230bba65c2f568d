package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * An ink stroke: its points in page coordinates, each with a pressure, plus pen colour and width.
 * On screen a point is x * scale + offsetX, y * scale + offsetY, where scale and offsets are the
 * page transform.
 */
public class BrushUtil extends Element {
    private static Shader pencilShader;

    float[] xs;
    float[] ys;
    float[] pressures;
    float scale = 1.0f;
    float offsetX = 0.0f;
    float offsetY = 0.0f;
    /** stroke width in page units */
    float width;
    int color;
    int thickness;
    int strokeId;

    private final Paint paint = new Paint();
    private final Path path = new Path();

    private BrushUtil(ToolType owner) {
        super(owner);
    }

    /**
     * Makes a stroke from screen points drawn with the pen at the given page transform.
     */
    public static BrushUtil create(int id, int thickness, int color, Transform2D transform, float[] xs, float[] ys,
                                   float[] pressures, int count, ToolType toolType) {
        BrushUtil stroke = new BrushUtil(toolType);
        stroke.strokeId = id;
        stroke.thickness = thickness;
        stroke.color = color;
        stroke.width = scaleThickness(transform, thickness) / transform.scale;
        stroke.xs = new float[count];
        stroke.ys = new float[count];
        stroke.pressures = Arrays.copyOf(pressures, count);
        for (int i = 0; i < count; i++) {
            stroke.xs[i] = (xs[i] - transform.x) / transform.scale;
            stroke.ys[i] = (ys[i] - transform.y) / transform.scale;
        }
        stroke.addPoint(transform);
        return stroke;
    }

    /**
     * The width in pixels that a pen of this thickness draws at the transform: the thickness
     * itself, since the stroke keeps it relative to the page it was drawn on.
     */
    public static float scaleThickness(Transform2D transform, int thickness) {
        return thickness;
    }

    /**
     * A grain texture for the pencil: its alpha varies, its colour comes from the paint.
     */
    public static synchronized Shader getPencilShader() {
        if (pencilShader == null) {
            int size = 32;
            int[] pixels = new int[size * size];
            Random random = new Random(7);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = Color.argb(120 + random.nextInt(136), 0, 0, 0);
            }
            Bitmap grain = Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
            pencilShader = new BitmapShader(grain, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return pencilShader;
    }

    /**
     * Reads the layout that write() produces.
     */
    public BrushUtil(DataInputStream in) throws IOException {
        super(ToolType.values()[in.readInt()]);
        if (in.readInt() != 1) {
            throw new IOException("Unknown stroke version!");
        }
        color = in.readInt();
        thickness = in.readInt();
        width = in.readFloat();
        int count = in.readInt();
        xs = new float[count];
        ys = new float[count];
        pressures = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = in.readFloat();
            ys[i] = in.readFloat();
            pressures[i] = in.readFloat();
        }
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(owner.ordinal());
        out.writeInt(1); // version
        out.writeInt(color);
        out.writeInt(thickness);
        out.writeFloat(width);
        out.writeInt(xs.length);
        for (int i = 0; i < xs.length; i++) {
            out.writeFloat(xs[i]);
            out.writeFloat(ys[i]);
            out.writeFloat(pressures[i]);
        }
    }

    @Override
    protected void addPoint(Transform2D p) {
        super.addPoint(p);
        scale = pressure;
        offsetX = lastX;
        offsetY = lastY;
    }

    /**
     * Continues this stroke with the points of the next segment of the same pen movement.
     */
    void append(BrushUtil next) {
        int n = xs.length;
        xs = Arrays.copyOf(xs, n + next.xs.length);
        ys = Arrays.copyOf(ys, n + next.ys.length);
        pressures = Arrays.copyOf(pressures, n + next.pressures.length);
        System.arraycopy(next.xs, 0, xs, n, next.xs.length);
        System.arraycopy(next.ys, 0, ys, n, next.ys.length);
        System.arraycopy(next.pressures, 0, pressures, n, next.pressures.length);
        dirty = true;
    }

    private float screenX(int i) {
        return xs[i] * scale + offsetX;
    }

    private float screenY(int i) {
        return ys[i] * scale + offsetY;
    }

    @Override
    protected void updateBounds() {
        float minX = screenX(0), maxX = minX, minY = screenY(0), maxY = minY;
        for (int i = 1; i < xs.length; i++) {
            minX = Math.min(minX, screenX(i));
            maxX = Math.max(maxX, screenX(i));
            minY = Math.min(minY, screenY(i));
            maxY = Math.max(maxY, screenY(i));
        }
        bounds.set(minX, minY, maxX, maxY);
        float border = -width * scale / 2 - 1;
        bounds.inset(border, border);
        bounds.roundOut(boundsRect);
        dirty = false;
    }

    @Override
    public float distanceTo(float x, float y) {
        float best = Float.MAX_VALUE;
        for (int i = 0; i < xs.length; i++) {
            best = Math.min(best, (float) Math.hypot(screenX(i) - x, screenY(i) - y));
        }
        return best;
    }

    /**
     * True when a point lies in the area or a segment between two points crosses it.
     */
    @Override
    public boolean intersects(RectF area) {
        RectF r = toPage(area);
        for (int i = 0; i < xs.length; i++) {
            if (r.contains(xs[i], ys[i]) || (i > 0 && crosses(i, r))) {
                return true;
            }
        }
        return false;
    }

    private RectF toPage(RectF area) {
        return new RectF((area.left - offsetX) / scale, (area.top - offsetY) / scale,
                (area.right - offsetX) / scale, (area.bottom - offsetY) / scale);
    }

    private boolean crosses(int i, RectF r) {
        return intersectsLine(xs[i - 1], ys[i - 1], xs[i], ys[i], r.left, r.top, r.right, r.bottom);
    }

    /**
     * Cuts out the part inside the region: the runs of points before and after it become strokes
     * of their own. A run of a single point is dropped, so a stroke entirely inside gives none.
     */
    @Override
    public Element[] split(RectF region) {
        RectF r = toPage(region);
        ArrayList<Element> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= xs.length; i++) {
            boolean cut = i == xs.length || r.contains(xs[i], ys[i]) || (i > start && crosses(i, r));
            if (cut) {
                if (i - start >= 2) {
                    parts.add(part(start, i));
                }
                start = (i < xs.length && r.contains(xs[i], ys[i])) ? i + 1 : i;
            }
        }
        return parts.toArray(new Element[0]);
    }

    private BrushUtil part(int from, int to) {
        BrushUtil p = new BrushUtil(owner);
        p.color = color;
        p.thickness = thickness;
        p.width = width;
        p.xs = Arrays.copyOfRange(xs, from, to);
        p.ys = Arrays.copyOfRange(ys, from, to);
        p.pressures = Arrays.copyOfRange(pressures, from, to);
        p.addPoint(lastPoint);
        return p;
    }

    /**
     * Markers draw an even line through the midpoints; the other pens draw each piece as wide as
     * the pressure at it, as they do while writing.
     */
    @Override
    public void draw(Canvas canvas, RectF dirtyRect) {
        float w = width * scale;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(owner == ToolType.HIGHLIGHTER_PEN ? Paint.Cap.SQUARE : Paint.Cap.ROUND);
        if (owner == ToolType.PENCIL) {
            paint.setShader(getPencilShader());
            paint.setColorFilter(new LightingColorFilter(1, color));
        }
        if (owner == ToolType.ART_BRUSH || owner == ToolType.HIGHLIGHTER_PEN || owner == ToolType.CORRECTION_PEN) {
            paint.setStrokeWidth(w);
            path.rewind();
            path.moveTo(screenX(0), screenY(0));
            for (int i = 1; i < xs.length - 1; i++) {
                path.quadTo(screenX(i), screenY(i), (screenX(i) + screenX(i + 1)) / 2, (screenY(i) + screenY(i + 1)) / 2);
            }
            path.lineTo(screenX(xs.length - 1), screenY(xs.length - 1));
            canvas.drawPath(path, paint);
        } else {
            for (int i = 1; i < xs.length; i++) {
                paint.setStrokeWidth(w * (pressures[i - 1] + pressures[i]) / 2);
                canvas.drawLine(screenX(i - 1), screenY(i - 1), screenX(i), screenY(i), paint);
            }
        }
    }
}
