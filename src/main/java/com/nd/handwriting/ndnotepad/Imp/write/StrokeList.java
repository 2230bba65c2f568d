package com.nd.handwriting.ndnotepad.Imp.write;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.nd.handwriting.ndnotepad.Imp.write.Element.ToolType;
import com.nd.handwriting.ndnotepad.NDBookPageManager;
import com.nd.handwriting.ndnotepad.NDHandWriting;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The writing view of one page. It keeps the page rendered in an offscreen bitmap, hands touches
 * to the tool of the selected ToolType, and changes the page's elements, telling the listener of
 * every change.
 */
public class StrokeList extends FrameLayout {
    private static final String TAG = "StrokeList";
    private static final String PREF_MOVE_GESTURE = "notepad_move_gesture_while_writing";
    private static final String PREF_MOVE_DISTANCE = "notepad_move_gesture_min_distance";
    private static final String PREF_FIX_ZOOM = "notepad_move_gesture_fix_zoom";

    /** the offscreen rendering of the page, drawn on by the tools through bufferCanvas */
    Bitmap bitmap;
    Canvas bufferCanvas;
    /** the transform of the page shown */
    Transform2D transform = new Transform2D();
    boolean stylusOnly = false;
    NDBookPageManager.OnImageMoveListener eventListener;

    private StrokeListener listener;
    private NotePage page;
    private Renderable layer;
    private final EnumMap<ToolType, BaseWriteTool> tools = new EnumMap<>(ToolType.class);
    private ToolType toolType = ToolType.PEN;
    private int toolStyle = 0;
    private int penColor = Color.BLACK;
    private int penThickness = 4;
    private boolean penThicknessScale = true;
    private boolean moveGestureWhileWriting;
    private int moveGestureMinDistance;
    private boolean moveGestureFixZoom;
    private int strokeId = 0;
    private BrushUtil pendingStroke;
    private NDHandWriting.StrokeRecord strokeRecord;
    private final List<Rect> clips = new ArrayList<>();

    public StrokeList(Context context, StrokeListener listener) {
        super(context);
        this.listener = listener;
        setWillNotDraw(false);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        moveGestureWhileWriting = pref.getBoolean(PREF_MOVE_GESTURE, true);
        moveGestureMinDistance = pref.getInt(PREF_MOVE_DISTANCE, 100);
        moveGestureFixZoom = pref.getBoolean(PREF_FIX_ZOOM, false);
    }

    public void setListener(StrokeListener listener) {
        this.listener = listener;
    }

    public void saveSettings(SharedPreferences.Editor editor) {
        editor.putBoolean(PREF_MOVE_GESTURE, moveGestureWhileWriting);
        editor.putInt(PREF_MOVE_DISTANCE, moveGestureMinDistance);
        editor.putBoolean(PREF_FIX_ZOOM, moveGestureFixZoom);
    }

    // ----- page -----

    /**
     * Shows the page, fitted to the view when its size differs.
     */
    public void setPage(NotePage page) {
        if (this.page != null) {
            tool().onCancel();
            tool().onReset();
        }
        pendingStroke = null;
        this.page = page;
        this.transform = page.getTransform();
        resizePage(getWidth(), getHeight());
        refresh();
        ((PenTouchHandler) tool(ToolType.SHAPE)).onChanged();
    }

    public NotePage getPage() {
        return page;
    }

    public NotePage getCurrentPage() {
        return page;
    }

    public void setLayer(Renderable layer) {
        this.layer = layer;
        refresh();
    }

    /**
     * Makes the offscreen bitmap the view's size and fits the page into it: page coordinates run
     * over the shorter side.
     */
    public void resizePage(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(bitmap);
        }
        if (page != null && (page.getWidth() != width || page.getHeight() != height)) {
            setPageSize(width, height);
        }
        refresh();
    }

    public void setPageSize(float width, float height) {
        page.setPaperSize(width, height);
        page.setTransform(0, 0, Math.min(width, height));
        redraw();
    }

    public float getPageWidth() {
        return page.getWidth();
    }

    public float getPageHeight() {
        return page.getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizePage(w, h);
    }

    /**
     * Takes all the room the parent offers, also when it is asked to wrap its content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    /**
     * Children added without layout parameters, such as the text box, keep the size they set.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    // ----- pen -----

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int color) {
        penColor = color;
    }

    public int getPenThickness() {
        return penThickness;
    }

    public void setPenThickness(int thickness) {
        penThickness = thickness;
    }

    public void setPenThicknessScale(boolean scale) {
        penThicknessScale = scale;
    }

    public boolean isPenThicknessScale() {
        return penThicknessScale;
    }

    public ToolType getToolType() {
        return toolType;
    }

    /**
     * The old tool drops what it was doing before the new one takes the touches.
     */
    public void setToolType(ToolType type) {
        if (type != toolType) {
            if (page != null) {
                tool().onCancel();
                tool().onReset();
            }
            toolType = type;
            invalidate();
        }
    }

    public int getToolStyle() {
        return toolStyle;
    }

    public void setToolStyle(int style) {
        toolStyle = style;
        if (tools.containsKey(ToolType.SHAPE)) {
            ((PenTouchHandler) tools.get(ToolType.SHAPE)).setMode(style);
        }
    }

    public boolean getOnlyPenInput() {
        return stylusOnly;
    }

    public void setOnlyPenInput(boolean onlyPen) {
        stylusOnly = onlyPen;
    }

    public int getStrokeId() {
        return strokeId;
    }

    public boolean getMoveGestureWhileWriting() {
        return moveGestureWhileWriting;
    }

    public int getMoveGestureMinDistance() {
        return moveGestureMinDistance;
    }

    public boolean getMoveGestureFixZoom() {
        return moveGestureFixZoom;
    }

    // ----- tools and touches -----

    private BaseWriteTool tool() {
        return tool(toolType);
    }

    /**
     * The inking pens share one tool, which reads the pen settings from this view.
     */
    private BaseWriteTool tool(ToolType type) {
        ToolType key = type.ordinal() <= ToolType.CORRECTION_PEN.ordinal() ? ToolType.PEN : type;
        BaseWriteTool tool = tools.get(key);
        if (tool == null) {
            switch (key) {
                case ERASER: tool = new EraserTool(this); break;
                case TEXT: tool = new TextTouchHandler(this); break;
                case IMAGE: tool = new ImageTool(this); break;
                case SHAPE: tool = new PenTouchHandler(this); break;
                case MOVE: tool = new TransformTool(this); break;
                default: tool = new PenStrokeTool(this); break;
            }
            tools.put(key, tool);
        }
        return tool;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (page == null || bufferCanvas == null
                || (event.getActionMasked() == MotionEvent.ACTION_DOWN && consumesEvent(event))) {
            return false;
        }
        tool().onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return page != null && bufferCanvas != null && tool().onExtraTouch(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && page != null) {
            tool().drawContent(canvas, bitmap);
        }
    }

    /**
     * True when the event falls in a clip: there the view leaves input to whatever lies under it.
     */
    public boolean consumesEvent(MotionEvent event) {
        for (Rect clip : clips) {
            if (clip.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }

    public boolean addClip(Rect rect) {
        return !clips.contains(rect) && clips.add(new Rect(rect));
    }

    public boolean removeClip(Rect rect) {
        return clips.remove(rect);
    }

    public void notifyPageLocked() {
        Log.i(TAG, "The page is locked and cannot be changed.");
    }

    /**
     * Fits the page into the view again.
     */
    public void onDoubleTap(float x, float y) {
        if (bitmap != null) {
            page.setTransformForCanvas(0, 0, Math.min(bitmap.getWidth(), bitmap.getHeight()), bufferCanvas);
            refresh();
        }
    }

    // ----- ink -----

    /**
     * Collects the segments of the stroke being drawn; finishStroke puts it on the page.
     */
    public void addSegment(BrushUtil segment) {
        if (pendingStroke != null && pendingStroke.strokeId == segment.strokeId) {
            pendingStroke.append(segment);
        } else {
            finishStroke();
            pendingStroke = segment;
        }
    }

    /**
     * Puts the stroke being drawn on the page. A calligraphy brush stroke becomes a
     * CalligraphyStroke, stamped with the brush of the tool style.
     */
    public void finishStroke() {
        BrushUtil stroke = pendingStroke;
        pendingStroke = null;
        if (stroke == null || page == null) {
            return;
        }
        strokeId++;
        Element element = stroke;
        if (stroke.getOwner() == ToolType.CALLIGRAPHY_BRUSH) {
            int n = stroke.xs.length;
            float[] x = new float[n], y = new float[n], widths = new float[n];
            for (int i = 0; i < n; i++) {
                x[i] = stroke.xs[i] * stroke.scale + stroke.offsetX;
                y[i] = stroke.ys[i] * stroke.scale + stroke.offsetY;
                widths[i] = stroke.thickness;
            }
            CalligraphyStroke brush = new CalligraphyStroke(ToolType.CALLIGRAPHY_BRUSH);
            brush.setData(toolStyle, stroke.color, 0, n, transform, x, y, widths, stroke.pressures);
            element = brush;
        }
        addElement(element);
        if (strokeRecord != null) {
            strokeRecord.onStroke(toBytes(element));
        }
    }

    public void setStrokeRecord(NDHandWriting.StrokeRecord record) {
        this.strokeRecord = record;
    }

    /**
     * Adds a stroke recorded through setStrokeRecord.
     */
    public void playStroke(byte[] record) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
            addElement(ByteBuffer.wrap(record).getInt() == ToolType.CALLIGRAPHY_BRUSH.ordinal() ? new CalligraphyStroke(in) : new BrushUtil(in));
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Cannot play the stroke", e);
        }
    }

    private static byte[] toBytes(Element element) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            element.write(new DataOutputStream(bytes));
        } catch (IOException e) {
            Log.w(TAG, "Cannot record the stroke", e);
        }
        return bytes.toByteArray();
    }

    /**
     * Removes what lies in the area: strokes that split keep their parts outside it.
     */
    public void eraseArea(RectF area) {
        for (Element e : new ArrayList<>(page.elements)) {
            if (!e.intersects(area)) {
                continue;
            }
            Element[] parts = e.split(area);
            if (parts == null || parts.length == 0) {
                page.removeElement(e);
                listener.onRemoved(page, e);
            } else {
                for (Element part : parts) {
                    part.setColorIndex(e.getColorIndex());
                }
                page.replaceElements(new Element[]{e}, parts);
                listener.onReplaced(page, e, parts);
            }
        }
        refresh();
    }

    // ----- elements -----

    public void addElement(Element e) {
        page.addElement(e);
        listener.onAdded(page, e);
        refresh();
    }

    public void commitElement(Element e) {
        e.setDrawn(true);
        addElement(e);
    }

    public void add(Stroke shape) {
        addElement(shape);
    }

    public void addShape(Stroke shape) {
        addElement(shape);
    }

    /**
     * Puts the merged line in the place of the line it was merged with.
     */
    public void merge(MeasureLine old, MeasureLine merged) {
        merged.setColorIndex(old.getColorIndex());
        replaceElement(old, merged);
    }

    public void removeElement(Element e) {
        page.removeElement(e);
        listener.onRemoved(page, e);
        refresh();
    }

    public void replaceElement(Element old, Element replacement) {
        replaceElements(new Element[]{old}, new Element[]{replacement});
    }

    /**
     * The replacements go to the listener with the last old element.
     */
    public void replaceElements(Element[] olds, Element[] replacements) {
        page.replaceElements(olds, replacements);
        for (int i = 0; i < olds.length; i++) {
            listener.onReplaced(page, olds[i], i == olds.length - 1 ? replacements : new Element[0]);
        }
        refresh();
    }

    public void addElements(LinkedList<Element> elements) {
        page.addElements(elements);
        for (Element e : elements) {
            listener.onAdded(page, e);
        }
        refresh();
    }

    public void removeElements(LinkedList<Element> elements) {
        page.removeElements(elements);
        for (Element e : elements) {
            listener.onRemoved(page, e);
        }
        refresh();
    }

    /**
     * Turns the page's elements from before into after, element by element.
     */
    public void recordChange(Element[] before, Element[] after) {
        for (int i = 0; i < Math.min(before.length, after.length); i++) {
            if (before[i] != after[i]) {
                after[i].setColorIndex(before[i].getColorIndex());
                replaceElement(before[i], after[i]);
            }
        }
    }

    public void clearPage() {
        page.removeElements(new LinkedList<>(page.elements));
        listener.onChanged(page);
        refresh();
    }

    // ----- images -----

    /**
     * Puts the image file on the page with its top left corner at (x, y). A scale of 0 shows it
     * at its own pixel size; any other scale is the page scale at which it has that size.
     * Returns null when the file is no image.
     */
    public ImageElement createImageElement(String path, int x, int y, float scale) {
        Bitmap image = ImageElement.decode(path);
        return image == null ? null : placeImage(new ImageElement(path, image), x, y, scale);
    }

    public ImageElement addImage(String path, int x, int y, float scale) {
        return createImageElement(path, x, y, scale);
    }

    public ImageElement addImage(Bitmap image, int x, int y, float scale) {
        return image == null ? null : placeImage(new ImageElement(null, image), x, y, scale);
    }

    private ImageElement placeImage(ImageElement image, int x, int y, float scale) {
        image.addPoint(transform);
        float ratio = scale > 0 ? transform.scale / scale : 1;
        image.setBounds(x, y, x + image.getBitmap().getWidth() * ratio, y + image.getBitmap().getHeight() * ratio);
        commitElement(image);
        return image;
    }

    public ImageElement findImage(UUID id) {
        for (Element e : page.elements) {
            if (e instanceof ImageElement && ((ImageElement) e).getUuid().equals(id)) {
                return (ImageElement) e;
            }
        }
        return null;
    }

    public boolean deleteImage(UUID id) {
        ImageElement image = findImage(id);
        if (image != null) {
            removeElement(image);
        }
        return image != null;
    }

    public List<UUID> getAllImagesUUID() {
        return page.getImageIds();
    }

    /**
     * Makes the image the page's background: it goes under everything else and fills the page.
     */
    public boolean setBackground(UUID id) {
        ImageElement image = findImage(id);
        if (image == null || bitmap == null) {
            return false;
        }
        ImageElement background = image.copy();
        background.setIndex(0);
        background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        replaceElement(image, background);
        return true;
    }

    public void setImageMoveListener(NDBookPageManager.OnImageMoveListener listener) {
        this.eventListener = listener;
    }

    // ----- rendering -----

    /**
     * Renders the page into the offscreen bitmap again.
     */
    private void redraw() {
        if (bufferCanvas != null && page != null) {
            page.draw(bufferCanvas);
            if (layer != null) {
                layer.render(bufferCanvas);
            }
        }
    }

    public void refresh() {
        redraw();
        postInvalidate();
    }

    /**
     * Finishes the stroke being drawn and brings the offscreen bitmap up to date.
     */
    public void flush() {
        finishStroke();
        redraw();
    }

    public Bitmap snapshot() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * The page as the view shows it, or null before the view has a size.
     */
    public Bitmap renderBitmap() {
        return bitmap == null ? null : page.renderBitmap(bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * The page as the view shows it, over the given background colour.
     */
    public Bitmap renderPage(int backgroundColor) {
        Bitmap ink = renderBitmap();
        if (ink == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(ink.getWidth(), ink.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(ink, 0, 0, null);
        return result;
    }
}
