/*
 * Stores a brush stroke as parallel arrays of model-space points, each with a pressure and a
 * width, and renders it by stamping scaled, recoloured brush bitmaps along quadratic curves.
 * setData copies screen points and converts them to model space using the inherited scale
 * (pressure) and offset (lastX, lastY). The stream constructor and write() share one layout. draw
 * calls setPen, which rebuilds the static brush bitmaps only when pen or colour changed, and then
 * drawSegments maps each point back to screen space. The brushes and the pen and colour they were
 * built for are static, so every stroke shares one set.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.Inflater;

public class CalligraphyStroke extends Element {
	/**
	 * Brush shape picked by setPen and recoloured in place by buildBrushes; every scaled brush is
	 * made from it.
	 */
	protected static Bitmap cacheBitmap = null;
	/**
	 * Scaled brushes indexed by stamp size; drawSegments picks one per stamp and buildBrushes
	 * refills them.
	 */
	protected static final Bitmap[] brushBitmaps = new Bitmap[100];
	/**
	 * Upper clamp on width and stamp size in drawSegments; buildBrushes lowers it to the array
	 * length if it is larger.
	 */
	protected static int maxBrushSize = 88;
	protected static int baseBrushIndex = 1;
	/**
	 * Pen index and colour the current static brushes were built for; setPen compares against
	 * these to skip rebuilding.
	 */
	protected static int penIndex2 = 0, penColor = 0;

	/**
	 * xs, ys, pressures and widths are parallel and of equal length, and that length is the point
	 * count; coordinates are in model space.
	 */
	float[] xs;
	float[] ys;
	float[] pressures;
	float[] widths;
	int penIndex = 0;
	int color = 0;
	int mode = 0;
	PointF lastPoint2 = new PointF(); // end point of the last drawn segment
	/**
	 * Interpolated pressure and width at lastPoint2, so a continuing drawSegments call resumes
	 * with matching brush size.
	 */
	float lastPressure = 0;
	float lastWidth = 0;

	/**
	 * Used only for the single-dot case in drawSegments; setData makes it a translucent 3 px
	 * stroke.
	 */
	Paint paint = new Paint();
	// zlib-compressed ARGB pixels of four 40x40 brush shapes side by side
	static private byte[] packedBrushData = new byte[] { 120, -100, -19, -108, 75, 110, -27, 48, 12, 4, 117, -1, 75, 39, -85, 44, 70, -112, 108,
			-2, -101, 28, 119, 3, 1, 18, 71, 38, 75, 100, -67, -73, 22, -61, 48, 12, -61, 48, 12, -61, 48, -1, 97, 126,
			46, 63, 12, -109, -103, -101, 119, 116, 81, -97, -18, -77, -22, -56, -90, -15, -81, 27, 123, -105, 76, -104,
			89, 87, 62, -83, 127, -99, -40, -69, 100, -62, -84, -70, -78, 121, -3, -21, 116, 39, 68, -33, 73, 115, -23,
			-58, -91, 97, -21, -20, 36, 114, -90, -99, -25, -30, -27, -85, 8, -46, -65, -88, 123, 78, -35, 111, -107,
			23, -110, 26, -73, 51, -39, 115, 68, -49, 46, -30, 110, -56, -49, 52, -62, 63, -19, 125, -84, -2, 73, 122,
			62, 61, -73, -78, 69, -52, 68, 51, 39, -113, 31, 21, -5, -53, -20, 95, -27, -95, -28, -4, 109, 119, -107,
			92, -111, -67, 52, 59, -74, 58, -127, -40, 101, 5, 67, -10, -82, 45, 119, -13, -36, 85, 82, -65, 114, 103,
			111, 44, -106, 119, 80, 14, -94, -67, -77, -20, -7, -19, -36, -19, -17, -89, 90, 22, 54, -53, -3, 42, -4,
			-93, -125, -71, -2, 73, -67, -70, -99, 91, -121, -25, 123, -99, -67, -90, -122, 75, -21, 95, -124, -125,
			-35, -4, -21, -62, 16, -63, 44, 61, 31, -71, 79, 73, 61, -44, -66, -92, 28, -98, 119, -65, -22, -96, -106,
			53, 43, 90, -33, -89, -6, -105, 113, -113, 110, 12, -47, -52, -111, -69, -109, -12, -47, -78, 84, -5, 119,
			-29, -16, -68, 75, 7, -11, -100, -39, 57, -11, -23, -32, -34, -115, -57, -6, 30, -54, -65, 108, -114, -55,
			-2, 61, -11, -22, -32, -33, -124, -67, 119, 98, -55, 112, -48, 27, -115, 99, 18, 30, -92, 123, -42, -70, 25,
			59, -100, -22, -96, -123, 113, -1, -65, 38, 30, -1, 110, 60, 21, -2, -35, 122, 71, -43, 65, -8, -105, -63,
			-110, -79, 23, 111, -99, -73, 119, -10, -33, -33, 106, 34, -4, -69, -19, -37, 91, 11, -19, 95, 6, 79, -58,
			94, -84, -75, 44, 28, 25, -2, 121, 28, 124, -38, 119, 84, -51, 40, -1, 58, -16, -96, -4, 59, -43, -75, -50,
			76, -62, -122, -12, 79, -54, -88, -83, -19, -99, 51, -102, -89, 98, 31, 127, -100, 26, -34, -3, -20, 90,
			113, 28, 40, -1, -94, 18, -27, -33, -87, 110, 53, 79, -123, 123, 82, -42, -75, -2, -19, 85, -27, 71, 84,
			-113, -20, -39, 73, 122, 121, -18, 82, -7, -39, 70, -72, 23, -51, 89, -63, 16, 81, 51, 51, -120, -3, 69, 48,
			-95, -36, -117, -30, -84, 98, 56, -99, -45, -42, -22, -102, 47, -20, 55, -118, 113, -83, 60, 54, 73, 79,
			-55, 124, -48, -77, -44, -90, -29, -98, 81, -13, 66, -6, 119, 98, -112, 114, 73, -50, 119, -52, -119, -83,
			43, 43, 42, 93, -26, -95, -15, 108, -126, 123, 123, -90, -15, 126, 45, 18, -1, -10, -25, -45, 50, -111, -7,
			-53, -103, -8, 61, -57, 48, 12, -61, 48, 12, -61, 20, -25, 23, 122, 51, 50, 63 };

	/**
	 * The leading owner int is discarded because the tool type is fixed. A negative count throws
	 * before any array exists, so the catch leaves one zero point.
	 */
	public CalligraphyStroke(DataInputStream in) {
		super(ToolType.CALLIGRAPHY_BRUSH);
		int read = 0;
		try {
			in.readInt(); // owner
			int version = in.readInt();
			assert (version == 1);
			color = in.readInt();
			mode = in.readInt();
			penIndex = in.readInt();
			int length = in.readInt();
			if (length < 0) {
				throw new IOException("Invalid point count: " + length);
			}
			// arrays grow as points are actually read from the stream
			int capacity = Math.min(length, 1024);
			xs = new float[capacity];
			ys = new float[capacity];
			pressures = new float[capacity];
			widths = new float[capacity];
			for (int i = 0; i < length; i++) {
				if (i == xs.length) {
					// Doubling is done in long and capped at length, so it neither overflows int
					// nor exceeds the declared count.
					int newCapacity = (int) Math.min((long) length, 2L * xs.length);
					xs = Arrays.copyOf(xs, newCapacity);
					ys = Arrays.copyOf(ys, newCapacity);
					pressures = Arrays.copyOf(pressures, newCapacity);
					widths = Arrays.copyOf(widths, newCapacity);
				}
				xs[i] = in.readFloat();
				ys[i] = in.readFloat();
				pressures[i] = in.readFloat();
				widths[i] = in.readFloat();
				// read counts only complete points, so a point cut off partway is dropped by the
				// trim below.
				read = i + 1;
			}
		} catch (IOException e) {
			// After a short read the arrays are trimmed to the points that were read, keeping at
			// least the one point that bounds and draw need.
			if (xs == null) {
				xs = new float[1];
				ys = new float[1];
				pressures = new float[1];
				widths = new float[1];
			} else {
				// Arrays.copyOf pads with zeros, so when no point was read the single kept point
				// is (0,0) with zero pressure and width.
				xs = Arrays.copyOf(xs, Math.max(read, 1));
				ys = Arrays.copyOf(ys, Math.max(read, 1));
				pressures = Arrays.copyOf(pressures, Math.max(read, 1));
				widths = Arrays.copyOf(widths, Math.max(read, 1));
			}
			e.printStackTrace();
		}
	}

	protected CalligraphyStroke(ToolType owner) {
		super(owner);
		lastPoint2.set(0, 0);
		lastPressure = 0;
		lastWidth = 0;
	}

	@Override
	protected void updateBounds() {
		// Maps every point to screen space (model * pressure + offset), takes the min and max and
		// tracks the widest width; at least one point must exist.
		float firstx = xs[0] * pressure + lastX;
		float firsty = ys[0] * pressure + lastY;
		float minx = firstx, miny = firsty;
		float maxx = firstx, maxy = firsty;
		float maxwidth = widths[0];
		int n = xs.length;
		for (int i = 1; i < n; i++) {
			float x = xs[i] * pressure + lastX, y = ys[i] * pressure + lastY;
			minx = Math.min(minx, x);
			maxx = Math.max(maxx, x);
			miny = Math.min(miny, y);
			maxy = Math.max(maxy, y);
			maxwidth = Math.max(maxwidth, widths[i]);
		}
		bounds.set(minx, miny, maxx, maxy);
		// grow by half the widest brush plus one pixel
		float border = -maxwidth / 2 - 1;
		// A negative inset grows the rect; e.g. max width 10 gives border -6, so each side moves
		// out by 6.
		bounds.inset(border, border);
		bounds.roundOut(boundsRect);
		// normalizeCoordinates sets dirty again after the points change.
		dirty = false;
	}

	@Override
	public float distanceTo(float x, float y) {
		return 0;
	}

	@Override
	public boolean intersects(RectF rect) {
		// Maps the query rect into model space by inverting the screen mapping, so no point needs
		// transforming; e.g. pressure 2 and lastX 100 turn left 300 into 100.
		RectF rectModelCoords = new RectF((rect.left - lastX) / pressure, (rect.top - lastY) / pressure, (rect.right - lastX) / pressure, (rect.bottom - lastY)
				/ pressure);
		// Each consecutive pair is one segment; a one-point stroke has no segments and always
		// returns false.
		for (int i = 0, n = xs.length; i < n - 1; i++) {
			if (intersectsLine(xs[i], ys[i], xs[i + 1], ys[i + 1], rectModelCoords.left, rectModelCoords.top, rectModelCoords.right, rectModelCoords.bottom))
				return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, RectF rect) {
		// setPen must come first so brushBitmaps match this stroke; the clip rect is not used and
		// the whole stroke is drawn from point 0.
		setPen(penIndex, color);
		drawSegments(canvas, xs, ys, widths, pressures, 0, xs.length);
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// Order must match the stream constructor: owner, version 1, colour, mode, pen index,
		// count, then x, y, pressure and width for each point.
		out.writeInt(owner.ordinal());
		out.writeInt(1); // version
		out.writeInt(color);
		out.writeInt(mode);
		out.writeInt(penIndex);
		int length = xs.length;
		out.writeInt(length);
		for (int i = 0; i < length; i++) {
			out.writeFloat(xs[i]);
			out.writeFloat(ys[i]);
			out.writeFloat(pressures[i]);
			out.writeFloat(widths[i]);
		}
	}

	/**
	 * Copies the first count entries of each array, padding with zeros if count exceeds an array.
	 * normalizeCoordinates runs after addPoint(transform) and uses the scale and offset then in
	 * effect.
	 */
	public void setData(int penIndex, int color, int mode, int count, Transform2D transform, float[] xs, float[] ys, float[] widths, float[] pressures) {
		int n = count;
		this.xs = Arrays.copyOf(xs, n);
		this.ys = Arrays.copyOf(ys, n);
		this.pressures = Arrays.copyOf(pressures, n);
		this.widths = Arrays.copyOf(widths, n);
		addPoint(transform);
		normalizeCoordinates();

		this.penIndex = penIndex;
		this.color = color;
		this.mode = mode;

		paint.setColor(0x88FF0000);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
	}

	// converts screen coordinates to model coordinates
	private void normalizeCoordinates() {
		int n = xs.length;
		for (int i = 0; i < n; i++) {
			float x = xs[i], y = ys[i];
			xs[i] = (x - lastX) / pressure;
			ys[i] = (y - lastY) / pressure;
		}
		dirty = true;
	}

	/**
	 * Clears continuation state so a later drawSegments with start > 0 resumes from the origin;
	 * start 0 ignores it.
	 */
	public void reset() {
		lastPoint2.set(0, 0);
		lastPressure = 0;
		lastWidth = 0;
	}

	/**
	 * Draws the points from start up to len as a chain of quadratic curves
	 * stamped with the brush bitmaps. A later call with start > 0 continues
	 * from the end point of the previous call.
	 */
	public void drawSegments(Canvas canvas, float xs[], float ys[], float widths[], float pressures[], int start, int len) {
		// With fewer than three points only one dot is drawn, sized by this stroke's first width.
		if (xs.length < 3) {
			paint.setStrokeWidth(this.widths[0]);
			canvas.drawPoint(xs[0], ys[0], paint);
		} else {
			start = Math.max(0, start);
			PointF cstart = new PointF();
			PointF ccp = new PointF();
			PointF cend = new PointF();
			float[] cwidth = new float[3];
			float[] cpress = new float[3];

			// Start 0 begins at the first point in screen space; otherwise the previous call's end
			// point, pressure and width are reused so stamps join up.
			cpress[0] = pressures[start];
			cwidth[0] = widths[start];
			if (start == 0) {
				cstart.x = xs[start] * pressure + lastX + 0.1f;
				cstart.y = ys[start] * pressure + lastY;
			} else {
				cstart.set(lastPoint2);
				cpress[0] = lastPressure;
				cwidth[0] = lastWidth;
			}
			// Seeding one pixel off the start lets the first stamp (t = 0, exactly at cstart) pass
			// the same-pixel check.
			int lasti = (int) (cstart.x) - 1;
			int lastj = (int) (cstart.y) - 1;

			float Tw = baseBrushIndex;
			float Tp = cpress[0];
			// Each step is a quadratic curve from the running start, with point i as control and
			// point i+1 as end; afterwards cstart becomes the last stamped pixel, not cend.
			for (int i = start; i < len - 1; i++) {
				int io = i + 0;
				ccp.x = xs[io];
				ccp.y = ys[io];
				cwidth[1] = widths[io];
				cpress[1] = pressures[io];
				int o = i + 1;
				cend.x = xs[o];
				cend.y = ys[o];
				cwidth[2] = widths[o];
				cpress[2] = pressures[o];
				ccp.x = ccp.x * pressure + lastX + 0.1f;
				ccp.y = ccp.y * pressure + lastY;
				cend.x = cend.x * pressure + lastX + 0.1f;
				cend.y = cend.y * pressure + lastY;
				float d = PointF.length(cend.x - cstart.x, cend.y - cstart.y);
				// If start and end coincide, d is 0 and rate is 0, so no stamp is drawn and the
				// infinite dd is never used; e.g. d = 20 gives rate 10 stamps at t = 0, 0.05, ...,
				// 0.45.
				float dd = 1.0f / d;
				// number of brush stamps along this curve
				int rate = (int) ((d * 0.5) + 0.45);
				float s = 0;
				for (; s < rate; s = s + 1) {
					float t = s * dd;
					// Quadratic Bézier with weights (1-t)^2, 2t(1-t) and t^2; the same weights
					// blend pressure and width below.
					float x = cstart.x * ((1 - t) * (1 - t)) + ccp.x * ((1 - t) * (2 * t)) + cend.x * (t * t);
					float y = cstart.y * ((1 - t) * (1 - t)) + ccp.y * ((1 - t) * (2 * t)) + cend.y * (t * t);
					int i2 = (int) (x);
					int j2 = (int) (y);
					if (i2 == lasti && j2 == lastj) {
						// same pixel as the previous stamp
						continue;
					}
					float a0 = (1 - t) * (1 - t);
					float a1 = 2 * t * (1 - t);
					float a2 = t * t;
					float cp = cpress[0] * a0 + cpress[1] * a1 + cpress[2] * a2;
					Tp = cp;
					// Width is clamped to 1..maxBrushSize and the stamp size is width times
					// pressure, also capped; e.g. width 20 at pressure 0.5 gives ts 10.
					Tw = cwidth[0] * a0 + cwidth[1] * a1 + cwidth[2] * a2;
					Tw = Math.min(Math.max(1, Tw), maxBrushSize);
					int ts = Math.min((int) (Tw * cp), maxBrushSize);

					// Stamps under 3 px are not drawn but still update lasti and lastj; drawn
					// stamps are centred by offsetting half their size.
					if (ts >= 3) {
						if (pressure != 1) {
							ts = (int) (ts * pressure * 0.000625f);
						}
						canvas.drawBitmap(brushBitmaps[ts], i2 - ts / 2, j2 - ts / 2, null);
					}
					lasti = i2;
					lastj = j2;
				}
				cstart.x = lasti;
				cstart.y = lastj;
				cpress[0] = Tp;
				cwidth[0] = Tw;
			}

			// Saved so a later call with start > 0 continues from here.
			lastPoint2 = cstart;
			lastPressure = Tp;
			lastWidth = Tw;
		}
	}

	/**
	 * Rebuilds the brush bitmaps when the pen or the colour changed.
	 */
	public void setPen(int penIndex, int rgb) {
		// A rebuild recolours each pixel and makes one scaled bitmap per slot (99 by default), so
		// it runs only when pen or colour change.
		if (penColor != rgb || penIndex2 != penIndex) {
			cacheBitmap = getBrush(penIndex);
			buildBrushes(rgb);
			penColor = rgb;
			penIndex2 = penIndex;
		}
	}

	/**
	 * Recolours cacheBitmap with rgb and fills brushBitmaps with scaled copies
	 * of it.
	 */
	protected static void buildBrushes(int rgb) {
		// Without a source brush nothing is rebuilt and the previous brushes stay.
		if (cacheBitmap == null || brushBitmaps == null) {
			return;
		}

		if (maxBrushSize > brushBitmaps.length) {
			maxBrushSize = brushBitmaps.length;
		}

		int w = cacheBitmap.getWidth();
		int h = cacheBitmap.getHeight();

		Canvas canvas = new Canvas(cacheBitmap);
		canvas.drawBitmap(cacheBitmap, 0, 0, new Paint());
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		// Every non-transparent pixel is painted with rgb in place, so the shape keeps its outline
		// in the pen colour.
		for (int px = 0; px < w; px++) {
			for (int py = 0; py < h; py++) {
				int c = cacheBitmap.getPixel(px, py);
				if (c != Color.TRANSPARENT) {
					paint.setColor(rgb);
					canvas.drawPoint(px, py, paint);
				}
			}
		}
		int base = baseBrushIndex;
		int minmin = 5; // smallest scaled size
		// Slot k holds the shape scaled to k + base pixels square, never below 5; e.g. with base
		// 1, slot 2 is 5x5 and slot 9 is 10x10.
		for (int i = base; i < brushBitmaps.length; i++) {
			int init = Math.max(i, minmin);
			Matrix matrix = new Matrix();
			matrix.postScale((float) (init ) / w, (float) (init) / h);
			brushBitmaps[i - base] = Bitmap.createBitmap(cacheBitmap, 0, 0, w, h, matrix, true);
		}
	}

	/**
	 * Four unscaled 40x40 brush shapes, unpacked once from packedBrushData.
	 */
	private static Bitmap[] brushTextures = null;

	/**
	 * Returns one of the four brush shapes, unpacking them on first use.
	 */
	public static Bitmap getBrush(int pindex) {
		if (brushTextures == null) {
			synchronized (packedBrushData) {
				brushTextures = new Bitmap[4];

				byte[] decompressed = null;
				Inflater decompressor = new Inflater();
				// Inflates into a 160x40 ARGB strip; if inflating fails, the four slots stay null
				// and getBrush returns null.
				decompressor.setInput(packedBrushData);
				ByteArrayOutputStream bos = new ByteArrayOutputStream(packedBrushData.length);
				byte[] buf = new byte[1 * 1024];
				try {
					while (!decompressor.finished()) {
						int count = decompressor.inflate(buf);
						bos.write(buf, 0, count);
					}
					bos.close();
					decompressed = bos.toByteArray();
				} catch (Exception e) {
					decompressed = null;
					e.printStackTrace();
				}
				if (decompressed != null) {
					ByteBuffer bb = ByteBuffer.allocate(decompressed.length);
					bb.put(decompressed);
					// flip sets the position back to 0 so copyPixelsFromBuffer reads from the
					// start.
					bb.flip();
					int init = 40; // edge length of one brush shape
					Bitmap bitmap0 = Bitmap.createBitmap(init * 4, init, Bitmap.Config.ARGB_8888);
					bitmap0.copyPixelsFromBuffer(bb);

					Canvas c = new Canvas();
					Rect src = new Rect(0, 0, init, init);
					Rect dst = new Rect(0, 0, init, init);
					// src slides 40 px right on each pass to copy the next shape into its own
					// bitmap, while dst stays at the origin.
					for (int i = 0; i < 4; i++) {
						Bitmap bitmap = Bitmap.createBitmap(init, init, Bitmap.Config.ARGB_8888);
						c.setBitmap(bitmap);
						c.drawBitmap(bitmap0, src, dst, null);
						brushTextures[i] = bitmap;
						src.offset(init, 0);
					}
				}
			}
		}
		// Indices outside 0..3 are clamped; e.g. pen index 7 uses shape 3 and -1 uses shape 0.
		if (pindex >= 4) {
			pindex = 3;
		} else if (pindex < 0) {
			pindex = 0;
		}
		return brushTextures[pindex];
	}
}
