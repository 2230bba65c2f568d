package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * A picture on the page, kept in page coordinates and turned by an angle about its pivot, which
 * sits above its top centre like the handle of the selection frame. Its index (the colour index)
 * is its place in the page's stacking order. A picture from a file is saved by its path, any other
 * by its pixels.
 */
public class ImageElement extends Element {
    private static final int PIVOT_OFFSET = 30;

    private UUID uuid = UUID.randomUUID();
    private String path;
    private Bitmap bitmap;
    /** bounds in page coordinates */
    private final RectF area = new RectF();
    private float angle = 0;
    private Matrix transformMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ImageElement(String path, Bitmap bitmap) {
        super(ToolType.IMAGE);
        this.path = path;
        this.bitmap = bitmap;
    }

    /**
     * Reads the layout write() produces. A relative path is looked up in the folder.
     */
    public ImageElement(DataInputStream in, File folder) throws IOException {
        super(ToolType.IMAGE);
        if (in.readInt() != 1) {
            throw new IOException("Unknown image version!");
        }
        uuid = UUID.fromString(in.readUTF());
        path = in.readUTF();
        area.set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        angle = in.readFloat();
        byte[] pixels = new byte[in.readInt()];
        in.readFully(pixels);
        if (path.isEmpty()) {
            path = null;
            bitmap = BitmapFactory.decodeByteArray(pixels, 0, pixels.length);
        } else {
            File file = new File(path);
            if (!file.isAbsolute() && folder != null) {
                file = new File(folder, path);
            }
            bitmap = decode(file.getPath());
        }
    }

    /**
     * The picture in the file, or null when there is none.
     */
    static Bitmap decode(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private ImageElement(ImageElement src) {
        super(src);
        uuid = src.uuid;
        path = src.path;
        bitmap = src.bitmap;
        area.set(src.area);
        angle = src.angle;
        transformMatrix = new Matrix(src.transformMatrix);
    }

    /**
     * The same picture, with the same id, as a new element.
     */
    public ImageElement copy() {
        return new ImageElement(this);
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeInt(1); // version
        out.writeUTF(uuid.toString());
        out.writeUTF(path == null ? "" : path);
        out.writeFloat(area.left);
        out.writeFloat(area.top);
        out.writeFloat(area.right);
        out.writeFloat(area.bottom);
        out.writeFloat(angle);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        if (path == null && bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, pixels);
        }
        out.writeInt(pixels.size());
        pixels.writeTo(out);
    }

    public UUID getUuid() {
        return uuid;
    }

    public UUID getId() {
        return uuid;
    }

    public UUID getImageId() {
        return uuid;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIndex() {
        return getColorIndex();
    }

    public void setIndex(int index) {
        setColorIndex(index);
    }

    public float getAngle() {
        return angle;
    }

    public float getRotation() {
        return angle;
    }

    /**
     * Sets the screen bounds.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        area.set((left - lastX) / pressure, (top - lastY) / pressure, (right - lastX) / pressure,
                (bottom - lastY) / pressure);
        dirty = true;
    }

    /**
     * Takes the angle of the selection frame's rotation.
     */
    public void setFrameMatrix(Matrix frame) {
        float[] v = new float[9];
        frame.getValues(v);
        angle = (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X]));
    }

    /**
     * The change the selection frame made to the picture, kept with the picture.
     */
    public void setTransformMatrix(Matrix transform) {
        transformMatrix = new Matrix(transform);
    }

    public PointF getPivot() {
        RectF b = getBounds();
        return new PointF(b.centerX(), b.top - PIVOT_OFFSET);
    }

    /**
     * The same picture at the same place and angle; with ignoreId also when the ids differ.
     */
    public boolean isSameAs(ImageElement other, boolean ignoreId) {
        return other != null && (ignoreId || uuid.equals(other.uuid)) && area.equals(other.area)
                && angle == other.angle && bitmap == other.bitmap;
    }

    /**
     * True when the screen point lies on the turned picture.
     */
    public boolean contains(float x, float y) {
        PointF pivot = getPivot();
        float[] p = {x, y};
        Matrix back = new Matrix();
        back.setRotate(-angle, pivot.x, pivot.y);
        back.mapPoints(p);
        return getBounds().contains(p[0], p[1]);
    }

    @Override
    protected void updateBounds() {
        bounds.set(area.left * pressure + lastX, area.top * pressure + lastY, area.right * pressure + lastX,
                area.bottom * pressure + lastY);
        bounds.roundOut(boundsRect);
        dirty = false;
    }

    @Override
    public float distanceTo(float x, float y) {
        RectF b = getBounds();
        float dx = Math.max(0, Math.max(b.left - x, x - b.right));
        float dy = Math.max(0, Math.max(b.top - y, y - b.bottom));
        return (float) Math.hypot(dx, dy);
    }

    /**
     * The eraser leaves pictures alone; they are removed with deleteImage.
     */
    @Override
    public boolean intersects(RectF area) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, RectF dirtyRect) {
        if (bitmap == null) {
            return;
        }
        PointF pivot = getPivot();
        canvas.save();
        canvas.rotate(angle, pivot.x, pivot.y);
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
        canvas.restore();
    }
}
