/*
 * Exercises the SmartHandWriting canvas under Robolectric with native graphics. Each test builds a
 * laid-out 200 by 200 canvas and feeds it synthetic touch events. It then inspects the current
 * page's element list, the exported bitmaps or the stroke data saved as a string, bytes, a file or
 * a record. The canvas's second child is taken as the writing layout, and its notebook engine
 * gives access to pages, elements and I/O. All events in one test instance share the time field,
 * so their timestamps always increase.
 */
package com.nd.pad.icr.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.nd.handwriting.ndnotepad.Imp.NoteBookManager;
import com.nd.handwriting.ndnotepad.Imp.write.Element;
import com.nd.handwriting.ndnotepad.Imp.write.TextNote;
import com.nd.handwriting.ndnotepad.NDBookPageManager;
import com.nd.handwriting.ndnotepad.NDHandWriteLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartHandWritingTest {
    /**
     * Side of the square canvas in pixels; the stroke helpers keep their points between 20 and
     * 180, inside it.
     */
    private static final int SIZE = 200;
    /**
     * Event time of the last synthetic event; each new event adds 10 ms.
     */
    private long time = 0;

    /**
     * Lays the canvas out at once, so touches and exported bitmaps work against a 200-pixel
     * square.
     */
    private static SmartHandWriting newCanvas() {
        SmartHandWriting canvas = new SmartHandWriting(RuntimeEnvironment.getApplication());
        layout(canvas);
        return canvas;
    }

    private static void layout(View view) {
        // EXACTLY fixes both sides at SIZE whatever the view asks for, and measure has to come
        // before layout.
        int spec = View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, SIZE, SIZE);
    }

    private static NoteBookManager engine(SmartHandWriting canvas) {
        // Child 1 is the writing layout; its handwriting object is cast to NoteBookManager to
        // reach the book, pages, files and recording.
        return (NoteBookManager) ((NDHandWriteLayout) canvas.getChildAt(1)).getNdHandWriting();
    }

    private static List<Element> elements(SmartHandWriting canvas) {
        // Looked up on every call, because inserting, visiting or loading pages changes which page
        // is current.
        return engine(canvas).getBook().getCurrentPage().elements;
    }

    private static List<String> kinds(SmartHandWriting canvas) {
        // Simple class names give each element's kind, so two pages can be compared by kind and
        // order.
        List<String> kinds = new ArrayList<>();
        for (Element e : elements(canvas)) {
            kinds.add(e.getClass().getSimpleName());
        }
        return kinds;
    }

    /**
     * xy holds x,y pairs, one per pointer. For example, four values give two pointers with ids 0
     * and 1, both of the given tool type at full pressure.
     */
    private MotionEvent event(int action, int toolType, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = toolType;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        time += 10;
        // Down time 0 and x/y precision 1; meta state, button state, device id, edge flags, source
        // and flags are all 0.
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** One pointer pressed at the first point, moved through the others and lifted. */
    private void dragWith(int toolType, View view, float... xy) {
        // xy needs at least one pair. A single pair gives a down and an up at the same point,
        // which the text-tool taps use.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, toolType, xy[0], xy[1]));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toolType, xy[i], xy[i + 1]));
        }
        // The up repeats the last point, so the stroke ends where the last move went.
        int last = xy.length - 2;
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, toolType, xy[last], xy[last + 1]));
    }

    private void drag(View view, float... xy) {
        dragWith(MotionEvent.TOOL_TYPE_FINGER, view, xy);
    }

    /** A horizontal stroke at y from x 20 to 180, one point every 10 px. */
    private void line(View view, float y) {
        // 17 points at x = 20, 30 and so on up to 180 need 34 coordinates.
        float[] xy = new float[34];
        for (int i = 0; i < 17; i++) {
            xy[2 * i] = 20 + 10 * i;
            xy[2 * i + 1] = y;
        }
        drag(view, xy);
    }

    private static void idle() {
        // Runs main-looper work posted for the next 300 ms, so delayed results are in place before
        // they are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static boolean inkAt(Bitmap bitmap, int x, int y, int color) {
        // A pixel counts as ink when it is nearly opaque and its red and blue channels are each
        // within 40 of the expected colour; green is not compared.
        int pixel = bitmap.getPixel(x, y);
        return Color.alpha(pixel) > 200 && Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    @Test
    public void strokesSavedAsBytesLoadIntoANewCanvasAndExportWithInk() throws Exception {
        SmartHandWriting canvas = newCanvas();
        line(canvas, 50);
        line(canvas, 120);
        assertFalse(canvas.isPageEmpty());
        // The page holds the two strokes at y 50 and y 120 when it is serialised.
        String data = canvas.getStrokeDataStr();

        SmartHandWriting other = newCanvas();
        assertTrue(other.isPageEmpty());
        assertTrue(other.parseStrokeData(data));
        assertEquals(kinds(canvas), kinds(other));
        // Index 1 is the stroke at y 120; its bounds must be the same after parsing.
        assertEquals(elements(canvas).get(1).getBoundsRect(), elements(other).get(1).getBoundsRect());

        Bitmap bitmap = other.getHandWritingBitmap();
        assertTrue(inkAt(bitmap, 100, 50, Color.BLACK));
        assertTrue(inkAt(bitmap, 100, 120, Color.BLACK));
        // Between the lines, at y 85, the handwriting bitmap is transparent, while
        // drawPageToBitmap fills that background with the colour it is given.
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 85)));
        assertEquals(Color.WHITE, other.drawPageToBitmap(Color.WHITE).getPixel(100, 85));
    }

    @Test
    public void penColourThicknessAndPencilShowInTheBitmap() {
        SmartHandWriting canvas = newCanvas();
        canvas.setPenColor(Color.RED);
        canvas.setPenThickness(12);
        line(canvas, 50);
        canvas.selectTools(SmartHandWriting.Tools.TOOL_PENCIL);
        canvas.setPenColor(Color.BLUE);
        line(canvas, 150);
        Bitmap bitmap = canvas.getHandWritingBitmap();
        // With thickness 12, the red line at y 50 must cover y 55, 5 px from its centre, and leave
        // y 62, 12 px away, empty.
        assertTrue(inkAt(bitmap, 100, 55, Color.RED));
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 62)));
        assertNotEquals(0, Color.alpha(bitmap.getPixel(100, 150)));
        // The pencil stroke must keep blue's exact RGB; only its alpha is left free.
        assertEquals(Color.BLUE & 0xffffff, bitmap.getPixel(100, 150) & 0xffffff);
    }

    @Test
    public void penInputModeIgnoresFingersAndTakesTheStylus() {
        SmartHandWriting canvas = newCanvas();
        canvas.setInputMode(SmartHandWriting.InputMode.PEN_INPUT);
        // In pen input mode a finger drag must write nothing, and the same drag with a stylus then
        // writes.
        drag(canvas, 20, 50, 100, 50);
        assertTrue(canvas.isPageEmpty());
        dragWith(MotionEvent.TOOL_TYPE_STYLUS, canvas, 20, 50, 100, 50);
        assertFalse(canvas.isPageEmpty());
    }

    @Test
    public void eraserAndClearEmptyThePage() {
        SmartHandWriting canvas = newCanvas();
        drag(canvas, 20, 50, 40, 50);
        canvas.selectTools(SmartHandWriting.Tools.TOOL_ERASER);
        // A vertical eraser pass at x 30 crosses the short stroke from x 20 to 40 and must leave
        // the page empty.
        drag(canvas, 30, 30, 30, 70);
        assertTrue(canvas.isPageEmpty());
        canvas.selectTools(SmartHandWriting.Tools.TOOL_PEN);
        line(canvas, 100);
        // cleanHandWriting must empty the page with no eraser involved.
        canvas.cleanHandWriting();
        assertTrue(canvas.isPageEmpty());
    }

    @Test
    public void eraserSplitsAStrokeAndUndoRestoresIt() {
        SmartHandWriting canvas = newCanvas();
        line(canvas, 100);
        Element stroke = elements(canvas).get(0);
        canvas.selectTools(SmartHandWriting.Tools.TOOL_ERASER);
        // Erasing across x 100 on the line from 20 to 180 must leave two pieces, one of them
        // ending left of x 90.
        drag(canvas, 100, 70, 100, 130);
        assertEquals(2, elements(canvas).size());
        assertTrue(elements(canvas).get(0).getBounds().right < 90 || elements(canvas).get(1).getBounds().right < 90);

        // One undo must bring back a single element equal to the original stroke.
        canvas.undoHandWriting();
        assertEquals(1, elements(canvas).size());
        assertEquals(stroke, elements(canvas).get(0));
    }

    @Test
    public void undoAndRedoAStroke() {
        SmartHandWriting canvas = newCanvas();
        line(canvas, 100);
        canvas.undoHandWriting();
        assertTrue(canvas.isPageEmpty());
        canvas.redoHandWriting();
        assertFalse(canvas.isPageEmpty());
    }

    @Test
    public void saveToAndLoadFromAFile() throws Exception {
        SmartHandWriting canvas = newCanvas();
        line(canvas, 100);
        File file = File.createTempFile("notebook", ".dat");
        // The book is written to a temp file and loaded into a fresh canvas, then element kinds
        // are compared in order.
        assertTrue(engine(canvas).saveFile(file.getPath()));
        SmartHandWriting other = newCanvas();
        assertTrue(engine(other).loadFile(file.getPath()));
        assertEquals(kinds(canvas), kinds(other));
    }

    @Test
    public void pagesAreInsertedVisitedAndDeleted() {
        SmartHandWriting canvas = newCanvas();
        NDBookPageManager pages = engine(canvas).getPageManager();
        line(canvas, 100);
        // insertPage must add a page after the current one and move to it, so the page number
        // becomes 1 and the new page is empty.
        pages.insertPage();
        assertEquals(2, pages.getTotalPage());
        assertEquals(1, pages.getCurrentPageNumber());
        assertTrue(canvas.isPageEmpty());
        pages.prePage();
        assertFalse(canvas.isPageEmpty());
        pages.nextPage();
        // Page numbers start at 0, so with two pages gotoPage accepts 0 and refuses 2.
        assertTrue(pages.gotoPage(0));
        assertFalse(pages.gotoPage(2));
        // Page 0 holds the line, so deleting it must leave the empty page as the only one.
        pages.deletePage();
        assertEquals(1, pages.getTotalPage());
        assertTrue(canvas.isPageEmpty());
    }

    @Test
    public void linesGiveTheirEndPointsAndArcsAreAdded() {
        SmartHandWriting canvas = newCanvas();
        canvas.drawLine(new PointF(20, 40), new PointF(180, 40), 4, Color.BLACK);
        // The line is only read back after the main looper has been idled.
        idle();
        List<Line> lines = canvas.getLines();
        assertEquals(1, lines.size());
        // A point at either end finds the line, and its begin point is the start given to
        // drawLine.
        assertEquals(1, canvas.getLinesByPoint(new PointF(180, 40)).size());
        assertEquals(new PointF(20, 40), canvas.getLinesByPoint(new PointF(20, 40)).get(0).getBeginPoint());

        engine(canvas).addArc(new PointF(100, 100), new PointF(150, 100), new PointF(100, 150), true, Color.BLACK, 4);
        // The arc is appended after the line, at index 1.
        assertEquals("ArcStroke", kinds(canvas).get(1));
    }

    @Test
    public void shapeToolDrawsAMeasureLine() {
        SmartHandWriting canvas = newCanvas();
        canvas.selectTools(SmartHandWriting.Tools.TOOL_SHAPE);
        // With the shape tool, a straight three-point drag must become exactly one line after
        // idling.
        drag(canvas, 20, 100, 100, 100, 180, 100);
        idle();
        assertEquals(1, canvas.getLines().size());
    }

    @Test
    public void imagesAreAddedRestackedAndDeleted() throws Exception {
        SmartHandWriting canvas = newCanvas();
        File png = File.createTempFile("image", ".png");
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        // addImage takes a file path, so a 40 by 30 green PNG is written to disk first.
        Files.write(png.toPath(), bytes.toByteArray());
        NDBookPageManager pages = engine(canvas).getPageManager();
        line(canvas, 20);
        // With its corner at (50, 100), the point (70, 115) lies inside the 40 by 30 image.
        UUID id = pages.addImage(png.getPath(), 50, 100, 0);
        assertTrue(inkAt(canvas.getHandWritingBitmap(), 70, 115, Color.GREEN));
        assertEquals(1, pages.getAllImagesUUID().size());

        // Restacking shows in the element list: bottom puts the image before the stroke at index
        // 0, top puts it after, at index 1.
        assertTrue(pages.moveImageToBottom(id));
        assertEquals("ImageElement", kinds(canvas).get(0));
        assertTrue(pages.moveImageToTop(id));
        assertEquals("ImageElement", kinds(canvas).get(1));
        assertTrue(pages.deleteImage(id));
        assertTrue(pages.getAllImagesUUID().isEmpty());
    }

    @Test
    public void textToolMakesATextNote() {
        SmartHandWriting canvas = newCanvas();
        canvas.selectTools(SmartHandWriting.Tools.TOOL_TEXT);
        // A tap with the text tool must open an edit box; laying out again measures the newly
        // added box.
        drag(canvas, 20, 20);
        layout(canvas);
        EditText box = findEditText(canvas);
        assertNotNull(box);
        box.setText("hello");
        // A tap elsewhere must commit the typed text as a single TextNote.
        drag(canvas, 150, 180);
        assertEquals("[TextNote]", kinds(canvas).toString());
    }

    @Test
    public void aNewTextNoteTakesTheBaseTextSizeOnScreen() {
        SmartHandWriting canvas = newCanvas();
        canvas.selectTools(SmartHandWriting.Tools.TOOL_TEXT);
        drag(canvas, 20, 20);
        layout(canvas);
        EditText box = findEditText(canvas);
        // The box's text size must be between 38 and 54 px, and the committed note must keep
        // exactly that size.
        assertTrue(box.getTextSize() >= 38 && box.getTextSize() < 54);
        box.setText("hello");
        drag(canvas, 150, 180);
        TextNote note = (TextNote) elements(canvas).get(0);
        assertEquals(box.getTextSize(), note.getTextSize(), 0.01f);
        assertTrue(note.getBounds().height() >= 38);
    }

    @Test
    public void editingARotatedTextNoteKeepsItsRotationAndPivot() {
        SmartHandWriting canvas = newCanvas();
        canvas.selectTools(SmartHandWriting.Tools.TOOL_TEXT);
        drag(canvas, 20, 20);
        layout(canvas);
        findEditText(canvas).setText("hello");
        drag(canvas, 150, 180);
        TextNote note = (TextNote) elements(canvas).get(0);
        // The note is rotated by 5 and moved to (60, 30), then tapped at (107, 40) to be edited
        // again.
        note.setRotation(5);
        note.setPosition(new Point(60, 30));

        drag(canvas, 107, 40);
        layout(canvas);
        findEditText(canvas).setText("world");
        drag(canvas, 150, 180);
        TextNote edited = (TextNote) elements(canvas).get(0);
        assertEquals("world", edited.getText());
        // Replacing the text must keep both the rotation and the screen position.
        assertEquals(5, edited.getRotation(), 0);
        assertEquals(new Point(60, 30), edited.getScreenPosition());
    }

    @Test
    public void aRecordedCalligraphyStrokePlaysBackAsCalligraphy() {
        SmartHandWriting canvas = newCanvas();
        List<byte[]> records = new ArrayList<>();
        // Each finished stroke is recorded as a byte array. The first record, played into another
        // canvas, must rebuild a calligraphy stroke with the same bounds.
        engine(canvas).setStrokeRecord(records::add);
        canvas.selectTools(SmartHandWriting.Tools.TOOL_CALLIGRAPHY_BRUSH);
        line(canvas, 40);
        assertEquals("[CalligraphyStroke]", kinds(canvas).toString());

        SmartHandWriting other = newCanvas();
        engine(other).playStroke(records.get(0));
        assertEquals("[CalligraphyStroke]", kinds(other).toString());
        assertEquals(elements(canvas).get(0).getBoundsRect(), elements(other).get(0).getBoundsRect());
    }

    /**
     * Depth-first search of the view tree that returns the first EditText found, or null if there
     * is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void twoFingersMoveThePage() {
        SmartHandWriting canvas = newCanvas();
        line(canvas, 50);
        int finger = MotionEvent.TOOL_TYPE_FINGER;
        // Pointer index 1 is shifted into the action's index bits, so POINTER_DOWN and POINTER_UP
        // name the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, finger, 20, 150));
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, finger, 20, 150, 180, 150));
        // Both fingers move down 40 px together, so the line drawn at y 50 must show at y 90 and
        // be gone from y 50.
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, finger, 20, 190, 180, 190));
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, finger, 20, 190, 180, 190));
        canvas.dispatchTouchEvent(event(MotionEvent.ACTION_UP, finger, 20, 190));
        Bitmap bitmap = canvas.getHandWritingBitmap();
        assertTrue(inkAt(bitmap, 100, 90, Color.BLACK));
        assertEquals(0, Color.alpha(bitmap.getPixel(100, 50)));
    }

    @Test
    public void bytesRoundTripKeepsEveryElementKind() throws Exception {
        SmartHandWriting canvas = newCanvas();
        line(canvas, 20);
        canvas.selectTools(SmartHandWriting.Tools.TOOL_CALLIGRAPHY_BRUSH);
        line(canvas, 40);
        canvas.drawLine(new PointF(20, 60), new PointF(180, 60), 4, Color.BLACK);
        engine(canvas).addArc(new PointF(100, 100), new PointF(150, 100), new PointF(100, 150), true, Color.BLACK, 4);
        canvas.addImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 10, 150, 0);
        canvas.selectTools(SmartHandWriting.Tools.TOOL_TEXT);
        drag(canvas, 20, 170);
        layout(canvas);
        findEditText(canvas).setText("note");
        drag(canvas, 10, 190);
        // One element of each kind, in the order they were added: pen stroke, calligraphy stroke,
        // line, arc, image and text note.
        assertEquals("[BrushUtil, CalligraphyStroke, MeasureLine, ArcStroke, ImageElement, TextNote]",
                kinds(canvas).toString());

        SmartHandWriting other = newCanvas();
        // Loads from the byte form instead of the string form, then compares the bounds of each
        // element by index.
        other.parseStrokeData(canvas.getStrokeDataBytes());
        assertEquals(kinds(canvas), kinds(other));
        for (int i = 0; i < kinds(canvas).size(); i++) {
            assertEquals(elements(canvas).get(i).getBoundsRect(), elements(other).get(i).getBoundsRect());
        }
    }

    /** A screen of two canvases whose writing layouts have the ids 1 and 2. */
    private static FrameLayout twoCanvases(SmartHandWriting first, SmartHandWriting second) {
        FrameLayout screen = new FrameLayout(RuntimeEnvironment.getApplication());
        // Android saves and restores view state only for views with an id, keyed by that id, so
        // ids 1 and 2 keep each layout's state apart.
        first.getChildAt(1).setId(1);
        second.getChildAt(1).setId(2);
        screen.addView(first);
        screen.addView(second);
        return screen;
    }

    @Test
    public void twoLayoutsOnAScreenGetTheirOwnBooksBackAfterARebuild() {
        SmartHandWriting first = newCanvas();
        SmartHandWriting second = newCanvas();
        line(first, 100);
        SparseArray<Parcelable> saved = new SparseArray<>();
        // Both layouts' state goes into one array and is restored into two new canvases whose
        // layouts get the same ids.
        twoCanvases(first, second).saveHierarchyState(saved);

        SmartHandWriting firstAgain = newCanvas();
        SmartHandWriting secondAgain = newCanvas();
        twoCanvases(firstAgain, secondAgain).restoreHierarchyState(saved);
        // Only the first canvas was written on; its rebuilt twin must get the pen stroke back
        // while the second stays empty.
        assertEquals("[BrushUtil]", kinds(firstAgain).toString());
        assertTrue(kinds(secondAgain).isEmpty());
    }
}
