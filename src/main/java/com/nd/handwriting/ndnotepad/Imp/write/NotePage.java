/*
 * Holds one notebook page: an ordered list of elements, the paper renderer that paints the
 * background, the view transform pushed to every element, and the document settings. Each element
 * carries its list position in its colour index, which is renumbered after insertions and removals
 * and decides where an inserted element lands. Drawing paints the paper first, then the elements
 * in list order under a clip. Pages are written as a versioned stream with one length-prefixed
 * block per element, and the stream constructor reads back versions 1 and 3.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.nd.handwriting.ndnotepad.Imp.document.Document;
import com.nd.handwriting.ndnotepad.NDHandWriting;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.UUID;

public class NotePage {
    /**
     * Set by every change to paper or elements, and cleared by clearDirty, at the start of the
     * copy constructor and at the end of loading.
     */
    protected boolean dirty;
    public Document.DocumentSettings settings;
    /**
     * Position in this list is the drawing order, and reindexElements writes each position into
     * the element's colour index.
     */
    public final LinkedList<Element> elements = new LinkedList<>();
    private final PaperRenderer paper = new PaperRenderer();
    protected boolean locked = false;
    protected PageBackground.BackgroundStyle paperStyle = PageBackground.BackgroundStyle.RULED;
    protected Transform2D transform = new Transform2D();
    protected UUID pageId;
    private Document owner;
    /**
     * Reused by drawPage on every call as the full-canvas clip.
     */
    private final RectF viewBounds = new RectF();
    private Bitmap snapshot;

    /**
     * Settings come from the owning document. The style and transform setters run with the
     * defaults so the renderer gets the style. The page starts dirty, so a new page counts as
     * changed.
     */
    public NotePage(Document owner) {
        this.dirty = false;
        this.pageId = UUID.randomUUID();
        this.owner = owner;
        this.settings = this.owner.getSettings();
        setPaperStyle(this.paperStyle);
        setTransform(this.transform);
        this.dirty = true;
    }

    public Document.DocumentSettings getSettings() {
        return this.settings;
    }

    public UUID getPageId() {
        return this.pageId;
    }

    /**
     * Any element whose owner is IMAGE is cast to ImageElement, so that tool type must belong only
     * to that class.
     */
    public LinkedList<UUID> getImageIds() {
        LinkedList<UUID> result = new LinkedList<>();
        Iterator<Element> it = this.elements.iterator();
        while (it.hasNext()) {
            Element e = it.next();
            if (e.getOwner() == Element.ToolType.IMAGE) {
                ImageElement img = (ImageElement) e;
                result.add(img.getImageId());
            }
        }
        return result;
    }

    public boolean isEmpty() {
        return this.elements.isEmpty();
    }

    public void markDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public PageBackground.BackgroundStyle getPaperStyle() {
        return this.paperStyle;
    }

    public void setPaperIndex(int idx) {
        this.paper.setBackgroundColor(idx);
    }

    public int getPaperIndex() {
        return this.paper.getBackgroundColor();
    }

    public void setPaperStyle(PageBackground.BackgroundStyle paperStyle) {
        this.paperStyle = paperStyle;
        this.dirty = true;
        this.paper.setPaperStyle(this.paperStyle);
    }

    /**
     * assignCellSize takes the page size; getWidth and getHeight read it back as the cell width
     * and height.
     */
    public void setPaperSize(float pageWidth, float pageHeight) {
        this.dirty = true;
        this.paper.assignCellSize(pageWidth, pageHeight);
    }

    /**
     * Exports each BrushUtil with at least one point. The arrays are copied, so the element is
     * left unchanged, and each point is mapped to page space as x*scale+offsetX. For example, x 2
     * with scale 1.5 and offsetX 10 gives 13. Strokes with null or empty xs are skipped, and ys
     * and pressures are expected to be non-null when xs has points.
     */
    public void collectStrokes(ArrayList<NDHandWriting.StrokeData> strokes) {
        Iterator<Element> it = this.elements.iterator();
        while (it.hasNext()) {
            Element elem = it.next();
            if (elem instanceof BrushUtil) {
                BrushUtil stroke = (BrushUtil) elem;
                boolean val = stroke.xs == null || stroke.xs.length <= 0;
                if (!val) {
                    NDHandWriting.StrokeData data = new NDHandWriting.StrokeData();
                    data.x = Arrays.copyOf(stroke.xs, stroke.xs.length);
                    data.y = Arrays.copyOf(stroke.ys, stroke.ys.length);
                    data.pressure = Arrays.copyOf(stroke.pressures, stroke.pressures.length);
                    int count = data.x.length;
                    float sc = stroke.scale;
                    float dx = stroke.offsetX;
                    float dy = stroke.offsetY;
                    for (int i = 0; i < count; i++) {
                        data.x[i] = (data.x[i] * sc) + dx;
                        data.y[i] = (data.y[i] * sc) + dy;
                    }
                    strokes.add(data);
                }
            }
        }
    }

    protected void setTransform(float x, float y, float scale) {
        this.transform.x = x;
        this.transform.y = y;
        this.transform.scale = scale;
        applyTransform();
    }

    protected void setTransform(Transform2D t) {
        this.transform.x = t.x;
        this.transform.y = t.y;
        this.transform.scale = t.scale;
        applyTransform();
    }

    /**
     * Hands the current transform to every element through addPoint; both setTransform variants
     * call this so elements follow each change.
     */
    private void applyTransform() {
        Iterator<Element> it = this.elements.iterator();
        while (it.hasNext()) {
            Element elem = it.next();
            elem.addPoint(this.transform);
        }
    }

    protected void setTransformForCanvas(float x, float y, float scale, Canvas c) {
        setTransform(x, y, scale);
    }

    protected void setTransformForCanvas(Transform2D t, Canvas c) {
        setTransformForCanvas(t.x, t.y, t.scale, c);
    }

    public Transform2D getTransform() {
        return this.transform;
    }

    /**
     * Afterwards the element at list position i holds colour index i.
     */
    private void reindexElements() {
        int count = this.elements.size();
        for (int index = 0; index < count; index++) {
            this.elements.get(index).setColorIndex(index);
        }
    }

    /**
     * Returns the element's colour index limited to the range 0 to size. With 5 elements, index 2
     * gives 2, index 8 gives 5 (an append) and -3 gives 0.
     */
    private int clampInsertIndex(Element element) {
        int count = this.elements.size();
        int idx = element.getColorIndex();
        if (idx <= count) {
            count = idx;
        }
        if (count < 0) {
            return 0;
        }
        return count;
    }

    /**
     * A negative colour index means append: the element takes the last position and receives the
     * current transform. Otherwise it is inserted at its clamped index and every index is
     * renumbered, and this branch does not hand it the transform.
     */
    public void addElement(Element element) {
        if (element.getColorIndex() < 0) {
            this.elements.addLast(element);
            element.setColorIndex(this.elements.size() - 1);
            element.addPoint(getTransform());
        } else {
            this.elements.add(clampInsertIndex(element), element);
            reindexElements();
        }
        this.dirty = true;
    }

    /**
     * Appends in the given order, then renumbers so the new elements get indices after the
     * existing ones.
     */
    public void addElements(LinkedList<Element> newElements) {
        this.elements.addAll(newElements);
        reindexElements();
        this.dirty = true;
    }

    public void removeElement(Element element) {
        this.elements.remove(element);
        reindexElements();
        this.dirty = true;
    }

    public void removeElements(LinkedList<Element> elementsToRemove) {
        this.elements.removeAll(elementsToRemove);
        reindexElements();
        this.dirty = true;
    }

    /**
     * The old elements are removed first. Each new one is then inserted at its own clamped colour
     * index in array order, so earlier inserts shift later positions before the final renumbering.
     */
    public void replaceElements(Element[] oldElements, Element[] newElements) {
        this.elements.removeAll(Arrays.asList(oldElements));
        for (Element e : newElements) {
            this.elements.add(clampInsertIndex(e), e);
        }
        reindexElements();
        this.dirty = true;
    }

    public void drawClipped(Canvas canvas, RectF clip) {
        drawClipped(canvas, clip, true);
    }

    /**
     * The canvas is saved and restored around the clip so the clip doesn't stay on the caller's
     * canvas, and the paper is painted first so elements lie over it.
     */
    public void drawClipped(Canvas canvas, RectF clip, boolean erasable) {
        canvas.save();
        canvas.clipRect(clip);
        this.paper.drawPaper(canvas, clip, this.transform);
        int count = this.elements.size();
        for (int i = 0; i < count; i++) {
            Element element = this.elements.get(i);
            // A selected text note that quickReject does not rule out is left out of this pass.
            // Every other element is drawn, with later list entries painted over earlier ones.
            if (canvas.quickReject(element.getBounds(), Canvas.EdgeType.AA) || element.getOwner() != Element.ToolType.TEXT || !((TextNote) element).isSelected()) {
                element.draw(canvas, clip);
            }
        }
        canvas.restore();
    }

    public void draw(Canvas canvas) {
        drawPage(canvas, true);
    }

    public void drawPage(Canvas canvas, boolean erasable) {
        if (canvas != null) {
            this.viewBounds.set(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight());
            drawClipped(canvas, this.viewBounds, erasable);
        }
    }

    /**
     * Layout: version 3, page id, settings, paper data, locked flag, paper colour, style ordinal,
     * width, height and element count. Then, for each element, come its tool type ordinal, its
     * byte length and its bytes. Enum ordinals are stored, so reordering BackgroundStyle or
     * ToolType changes how saved pages read.
     */
    public void writeTo(DataOutputStream output) throws IOException {
        output.writeInt(3);
        output.writeUTF(this.pageId.toString());
        this.settings.write(output);
        this.paper.write(output);
        output.writeBoolean(this.locked);
        output.writeInt(this.paper.getBackgroundColor());
        output.writeInt(this.paperStyle.ordinal());
        output.writeFloat(getWidth());
        output.writeFloat(getHeight());
        int count = this.elements.size();
        output.writeInt(count);
        // Each element is written to this shared buffer first so its byte length can go before its
        // data; reset drops the previous element's bytes.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        for (int i = 0; i < count; i++) {
            Element element = this.elements.get(i);
            output.writeInt(element.getOwner().ordinal());
            buf.reset();
            DataOutputStream out = new DataOutputStream(buf);
            element.write(out);
            output.writeInt(buf.size());
            output.write(buf.toByteArray());
        }
    }

    /**
     * Keeps the latest rendering of the page, taken by the view after a change of paper or order.
     */
    public void setSnapshot(Bitmap snapshot) {
        this.snapshot = snapshot;
    }

    public void clearDirty() {
        this.dirty = false;
    }

    /**
     * The copy gets a new id and copied settings, and takes the source's paper style, size,
     * transform and colour index. Elements are not copied, so the new page starts empty.
     */
    public static NotePage copy(NotePage source) {
        return new NotePage(source, false);
    }

    private NotePage(NotePage source, boolean nothing) {
        this.dirty = false;
        this.settings = source.settings.copy();
        copyFrom(source);
    }

    private void copyFrom(NotePage source) {
        this.pageId = UUID.randomUUID();
        this.owner = source.owner;
        setPaperStyle(source.paperStyle);
        setPaperSize(source.getWidth(), source.getHeight());
        setTransform(source.transform);
        setPaperIndex(source.getPaperIndex());
        this.dirty = true;
    }

    public float getWidth() {
        return this.paper.getCellWidth();
    }

    public float getHeight() {
        return this.paper.getCellHeight();
    }

    /**
     * The version number is read first: 1 and 3 go to their readers, and any other value, or a
     * reader returning false, ends in an IOException.
     */
    public NotePage(DataInputStream input, Document doc, File samelyFolder) throws IOException {
        this.dirty = false;
        this.owner = doc;
        boolean success = false;
        int version = input.readInt();
        switch (version) {
            case 1:
                success = readVersion1(input, doc, samelyFolder);
                break;
            case 3:
                success = readVersion3(input, doc, samelyFolder);
                break;
        }
        if (!success) {
            throw new IOException("Unknown page version!");
        }
    }

    /**
     * Reads nothing from the stream and reports success.
     */
    protected boolean readVersion1(DataInputStream input, Document doc, File samelyFolder) throws IOException {
        return true;
    }

    protected boolean readVersion3(DataInputStream input, Document doc, File samelyFolder) throws IOException {
        this.pageId = UUID.fromString(input.readUTF());
        this.settings = this.owner.readSettings(input);
        this.locked = input.readBoolean();
        this.paper.setBackgroundColor(input.readInt());
        PageBackground.BackgroundStyle[] values = PageBackground.BackgroundStyle.values();
        int style = input.readInt();
        // An out-of-range style ordinal keeps the current style, which is RULED by default.
        if (style < values.length) {
            setPaperStyle(values[style]);
        }
        float width = input.readFloat();
        float height = input.readFloat();
        this.paper.setCellSize(width, height);
        int count = input.readInt();
        for (int i = 0; i < count; i++) {
            Element element = null;
            Element.ToolType owner = Element.ToolType.values()[input.readInt()];
            // element byte length, not needed when reading sequentially
            input.readInt();
            switch (owner) {
                case PEN:
                case PENCIL:
                case ART_BRUSH:
                case HIGHLIGHTER_PEN:
                case CORRECTION_PEN:
                    element = new BrushUtil(input);
                    break;
                case CALLIGRAPHY_BRUSH:
                    element = new CalligraphyStroke(input);
                    break;
                case IMAGE:
                    element = new ImageElement(input, samelyFolder);
                    break;
                case TEXT:
                    element = new TextNote(input);
                    break;
                // Shapes carry an extra subtype int: 0 builds a MeasureLine and 1 an ArcStroke.
                // Other tool types or subtypes leave the element null, and it is not added.
                case SHAPE:
                    int type = input.readInt();
                    switch (type) {
                        case 0:
                            element = new MeasureLine(input);
                            break;
                        case 1:
                            element = new ArcStroke(input);
                            break;
                    }
            }
            if (element != null) {
                // addElement places the element by its colour index, appending it when that index
                // is negative.
                addElement(element);
            }
        }
        // Loading went through setters that mark the page dirty, so the flag is cleared here. The
        // transform is then reset to the origin with scale equal to the smaller side, so 800 by
        // 1200 gives scale 800, and handed to all elements.
        this.dirty = false;
        float scale = Math.min(width, height);
        setTransform(0.0f, 0.0f, scale);
        return true;
    }

    public Bitmap renderBitmap(int width, int height, boolean erasable) {
        // The transform is copied before drawing and set again afterwards, which hands it to every
        // element once more.
        Transform2D oldTransform = new Transform2D(getTransform());
        int w = width > 0 ? width : (int) getWidth();
        int h = height > 0 ? height : (int) getHeight();
        // The size is the one asked for, else the page's, truncated: a width of 799.6 gives 799
        // pixels, at 4 bytes per pixel.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        drawPage(c, erasable);
        setTransform(oldTransform);
        return bmp;
    }

    /**
     * Starts from an empty Rect and unions each element's rectangle into it, so a page with no
     * elements returns an all-zero rectangle.
     */
    public Rect getBounds() {
        Rect result = new Rect();
        int count = this.elements.size();
        for (int i = 0; i < count; i++) {
            result.union(this.elements.get(i).getBoundsRect());
        }
        return result;
    }
}
