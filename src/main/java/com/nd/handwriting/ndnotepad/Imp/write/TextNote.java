/*
 * Keeps a text note's rectangle, rotation pivot and font size in model space and maps them to
 * screen space with the inherited scale (pressure) and offset (lastX, lastY). The main constructor
 * and setBounds convert incoming screen values through toModelCoords, while getBounds,
 * getScreenPosition and getTextSize convert back. Drawing lays the text out with a shared static
 * TextPaint, rotates the canvas about the pivot and clips to the bounds. Identity is a random UUID
 * used by equals, while equalsContent compares the stored fields.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

public class TextNote extends Element {

	protected float textSize; // stored relative to a scale of 1232
	UUID uuid;
	protected String text;
	protected float rotation; // degrees
	protected PointF position; // rotation pivot in model coordinates

	/**
	 * Set by hitTest, so a test that misses clears it.
	 */
	protected Boolean selected = false;
	/**
	 * Shared by all notes; draw resets its size, alignment and colour on each call.
	 */
	private static TextPaint textPaint = new TextPaint();
	protected int color;

	protected TextNote()
	{
		super(ToolType.TEXT);
	}
	/**
	 * Bounds and text size are converted to model space only when transform0 is given; position0
	 * is stored as given either way.
	 */
	public TextNote(String text0, RectF rectf, float textsize, int color0, float rotation0, Point position0, Transform2D transform0) {
		super(ToolType.TEXT);
		uuid = UUID.randomUUID();
		text = new String(text0.toString());
		bounds = new RectF(rectf);
		textSize = textsize;
		color = color0;
		rotation = rotation0;
		position = new PointF(position0);
		if (transform0 != null) {
			addPoint(transform0);
			toModelCoords();
			// Inverse of getTextSize; e.g. size 24 at scale 2 is stored as 14784.
			textSize = textSize / pressure * 1232.0f;
		}
	}

	/**
	 * Reads the layout that write() produces. The note gets a new UUID, which write() does not
	 * keep.
	 */
	public TextNote(DataInputStream in) throws IOException {
		super(ToolType.TEXT);
		in.readInt(); // owner
		bounds = new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
		color = in.readInt();
		textSize = in.readFloat();
		rotation = in.readFloat();
		position = new PointF(in.readFloat(), in.readFloat());
		text = in.readUTF();
		uuid = UUID.randomUUID();
	}

	public static Paint getPaint() {
		return textPaint;
	}

	/**
	 * Returns a copy with a new UUID.
	 */
	public TextNote copy() {
		// Scale and offset are copied too, so the copy maps to the same screen place; it starts
		// unselected.
		TextNote en = new TextNote();
		en.uuid = UUID.randomUUID();
		en.bounds = new RectF(this.bounds);
		en.text = new String(this.text);
		en.color = this.color;
		en.textSize = this.textSize;
		en.lastX = this.lastX;
		en.lastY = this.lastY;
		en.pressure = this.pressure;
		en.rotation = rotation;
		en.position = new PointF(position.x, position.y);
		return en;
	}

	public int getColor() {
		return color;
	}

	public String getText() {
		return text;
	}

	public float getTextSize() {
		// e.g. stored size 14784 at scale 2 gives 24.
		return this.pressure / 1232.0f * textSize;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {

		this.rotation = rotation;

	}

	public void setPosition(Point position0) {

		// Converts a screen point to model space using the current scale and offset.
		this.position.x = (position0.x - lastX) / pressure;
		this.position.y = (position0.y - lastY) / pressure;

	}

	public Point getScreenPosition() {

		// The int casts truncate toward zero.
		Point position0 = new Point((int) (position.x * pressure + lastX),
				(int) (position.y * pressure + lastY));
		return position0;

	}

	public void toModelCoords() {

		bounds.left = (bounds.left - lastX) / pressure;
		bounds.right = (bounds.right - lastX) / pressure;
		bounds.top = (bounds.top - lastY) / pressure;
		bounds.bottom = (bounds.bottom - lastY) / pressure;

	}

	@Override
	public boolean equals(Object o) {
		// Equality uses the UUID only, so copies and notes read from a stream never equal their
		// source.
		return (o instanceof TextNote) ? uuid.equals(((TextNote) o).uuid)
				: false;
	}

	public Boolean equalsContent(TextNote otherTextNote, Boolean ignoreUUID) {

		Boolean result = true;

		if (!ignoreUUID) {
			result = result && this.uuid.equals(otherTextNote.uuid);
		}

		result = result && (this.text.compareTo(otherTextNote.text) == 0);
		// Compares screen-space bounds, so equal model bounds under a different scale or offset do
		// not match.
		result = result && this.getBounds().equals(otherTextNote.getBounds());
		result = result && (this.textSize == otherTextNote.textSize);
		result = result && (this.color == otherTextNote.color);
		result = result && (this.rotation == otherTextNote.rotation);
		result = result && (this.position == null ? otherTextNote.position == null : this.position.equals(otherTextNote.position));

		return result;
	}

	/**
	 * Tests the point against the bounds after undoing the rotation.
	 */
	public boolean hitTest(float x, float y) {
		// The point is rotated back by the note's rotation about a centre 20 px above the top
		// edge's midpoint, then tested against the unrotated screen bounds.
		Rect bounds0 = getBoundsRect();
		Point position0 = new Point((int)x,(int)y);
		Point center = new Point(bounds0.centerX(), bounds0.top - 20);
		position0 = rotatePoint(position0, center, -getRotation());
		selected = getBounds().contains(position0.x,position0.y);
		return selected;
	}

	public boolean isSelected() {

		return selected;

	}

	public void clearSelection() {

		selected = false;

	}

	@Override
	public RectF getBounds() {

		RectF result = new RectF();

		result.left = bounds.left * pressure + lastX;
		result.right = bounds.right* pressure + lastX;
		result.top = bounds.top* pressure + lastY;
		result.bottom = bounds.bottom * pressure + lastY;

		return result;

	}

	@Override
	public Rect getBoundsRect() {

		Rect result = new Rect();

		result.left = (int) (bounds.left * pressure + lastX);
		result.right = (int) (bounds.right* pressure + lastX);
		result.top = (int) (bounds.top* pressure + lastY);
		result.bottom = (int) (bounds.bottom * pressure + lastY);

		return result;
	}

	public void setBounds(float left, float top, float right, float bottom) {

		// Takes screen coordinates and stores them in model space.
		this.bounds = new RectF(left, top, right, bottom);

		toModelCoords();

	}

	@Override
	protected void updateBounds() {

	}

	@Override
	public float distanceTo(float x, float y) {

		return 0;
	}

	@Override
	public boolean intersects(RectF rect)  {
		return false;
	}

	/**
	 * Rotates position0 around center0 by rotation0 degrees.
	 */
	protected Point rotatePoint(Point position0, Point center0, float rotation0) {

		Point result = new Point();
		// Standard 2D rotation about center0, truncated to int; e.g. (10,0) about (0,0) by 90
		// degrees gives (0,10).
		double angle = rotation0 / 180.0f * Math.PI;

		double sin = Math.sin(angle);
		double cos = Math.cos(angle);

		result.x += (int) ((position0.x - center0.x) * cos
				- (position0.y - center0.y) * sin + center0.x);
		result.y += (int) ((position0.x - center0.x) * sin
				+ (position0.y - center0.y) * cos + center0.y);

		return result;

	}

	@Override
	public void draw(Canvas canvas, RectF clipRect) {
		RectF transformedBounds = this.getBounds();

		textPaint.setTextSize(getTextSize());
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(color);
		// Wraps the text to the screen width of the bounds with line spacing 1 and no extra
		// spacing.
		StaticLayout sl = new StaticLayout(text, textPaint, (int) transformedBounds
				.width(), Layout.Alignment.ALIGN_NORMAL, 1, 1.0f, false);

		canvas.save();
		// Rotating before clipping and translating turns both the clip and the text about the
		// screen pivot; restore undoes all three.
		if (rotation != 0) {
			canvas.rotate(-rotation, getScreenPosition().x, getScreenPosition().y);
		}

		canvas.clipRect(transformedBounds);
		// text starts slightly below the top edge
		canvas.translate(transformedBounds.left, transformedBounds.top + 8.0f);
		sl.draw(canvas);
		canvas.restore();
	}

	@Override
	public void write(DataOutputStream out) throws IOException {
		// Writes ToolType.TEXT rather than owner; UUID and selection are not stored, and bounds
		// and position are written in model space.
		out.writeInt(ToolType.TEXT.ordinal());
		out.writeFloat(bounds.left);
		out.writeFloat(bounds.top);
		out.writeFloat(bounds.right);
		out.writeFloat(bounds.bottom);
		out.writeInt(color);
		out.writeFloat(textSize);
		out.writeFloat(rotation);
		out.writeFloat(position.x);
		out.writeFloat(position.y);
		out.writeUTF(text);
	}

}
