/*
 * Lets the user select and transform image elements on the current page. A down event hit-tests
 * images and wraps a hit in a Selection. Later events go to that Selection, whose onTransform
 * callback writes its bounds and matrices into imageSource, a working copy; selectedImage stays
 * the element held by the page. When an up event ends a drag in which the copy differs from the
 * original, recordChange receives the page list and the same list with the copy swapped in.
 * reportEvent passes the selection bounds to the view's event listener.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.nd.handwriting.ndnotepad.Imp.write.Element.ToolType;
import com.nd.handwriting.ndnotepad.Imp.write.Selection.SelectionAction;
import com.nd.handwriting.ndnotepad.Imp.write.Selection.SelectionListener;

import java.util.LinkedList;
import java.util.UUID;

/**
 * 图片工具：处理图片导入、选中与变换
 */
public class ImageTool extends BaseWriteTool implements SelectionListener {
    /**
     * Static and shared: each ImageTool constructor rebinds it, so import results go to the most
     * recently created tool.
     */
    public static ImageLoadHandler imageLoader = new ImageLoadHandler();
    public String imagePath = new String("");

    private ImageElement selectedImage;
    private MagnifierOverlay contextMenu;
    private long pressStartTime = 0;
    private PointF touchDownPoint;
    private ImageElement imageSource;

    /**
     * While true, touch events skip the selection entirely.
     */
    private boolean selectionLocked = false;
    private String lastImagePath = null;
    private boolean isPending = false;

    private Selection selection;

    // 最近一次上报事件时对应的元素 ID
    private UUID elementId = null;

    private static final String[] MENU_ITEMS = new String[] { "Take Image", "Choose Image From Gallery" };

    protected ImageTool(StrokeList doodle) {
        super(doodle);
        imageLoader.bind(view, view.getContext(), this);
    }

    @Override
    protected void onCancel() {
        // 向回调报告事件取消
        if (view.eventListener != null) {
            if (elementId != null) {
                view.eventListener.onEvent(elementId, null, 3);
                elementId = null;
            }
        }

        if (selection != null) {
            selection = null;
            view.invalidate();
        }
    }

    protected void reportEvent(MotionEvent event) {
        int evt = event.getAction();
        // A new down event first closes out the previously reported element with code 3, the same
        // code that onCancel sends.
        if (evt == MotionEvent.ACTION_DOWN && elementId != null && view.eventListener != null) {
            view.eventListener.onEvent(elementId, null, 3);
            elementId = null;
        }

        if (view.eventListener != null && selection != null && selectedImage != null) {
            int evtNum = evt;
            // Any action code above ACTION_MOVE is reported as ACTION_UP, so the listener only
            // sees down, up and move; for example, ACTION_CANCEL (3) is sent as 1.
            if (evt > MotionEvent.ACTION_MOVE) {
                evtNum = MotionEvent.ACTION_UP;
            }

            elementId = selectedImage.getId();
            view.eventListener.onEvent(elementId, selection.getBounds(), evtNum);
        }
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // When the context menu consumes the event, no other processing happens.
        if (contextMenu != null && contextMenu.onTouch(event)) {
            view.invalidate();
            return true;
        }

        // 按下时检测是否命中图片
        if (event.getAction() == MotionEvent.ACTION_DOWN && contextMenu == null) {
            touchDownPoint = new PointF(x, y);
            pressStartTime = System.currentTimeMillis();

            // hitTestImage also sets selectedImage and imageSource, so the new Selection takes its
            // bounds and angle from the copy.
            if (hitTestImage(x, y)) {
                Rect bounds = new Rect(imageSource.getBoundsRect());
                selection = new Selection(bounds, imageSource.getAngle());
                selection.setListener(this);
                selection.setSelected(true);
            }
        }

        boolean cont = false;

        // 检测选择框触击
        if (selection != null && !selectionLocked && contextMenu == null) {
            // onTouch returning false means the touch missed the selection, which is then dropped.
            if (selection.onTouch(event)) {
                if (selectedImage != null) {
                    // isSameAs compares the working copy with the page's element, so a tap that
                    // changes nothing records nothing.
                    if (!selectedImage.isSameAs(imageSource, true)) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The first array is the page list as it is now; the second has the
                            // edited copy in place of the original.
                            view.recordChange(getElements(),
                                    replaceImageInList(selectedImage, imageSource));
                            touchDownPoint = null;
                            pressStartTime = 0;
                        }
                    }
                }

                cont = true;
                view.invalidate();
            } else {
                selection = null;
            }

            view.invalidate();
        }

        reportEvent(event);

        // Without selection handling, a down restarts the press timer and an up clears it;
        // drawContent relies on that timer.
        if (!cont) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                touchDownPoint = null;
                pressStartTime = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                touchDownPoint = new PointF(x, y);
                pressStartTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                break;
            }
        }

        return true;
    }

    @Override
    protected void drawContent(Canvas canvas, Bitmap offscreen) {
        canvas.drawBitmap(offscreen, 0, 0, null);

        if (selection != null) {
            // pressStartTime is 0 after an up, so the check only runs when no press is in
            // progress; if the page list no longer contains imageSource, the selection is dropped
            // instead of drawn.
            if (pressStartTime == 0) {
                // Verify our source exists still
                LinkedList<Element> e = getPage().elements;

                if (e.contains(imageSource) == false) {
                    selection = null;
                    imageSource = null;
                    selectedImage = null;
                    view.invalidate();

                    return;
                }
            }

            selection.draw(canvas, true, true, false, false);
        }

        if (contextMenu != null) {
            // The menu is drawn once more after it becomes inactive, and then released.
            contextMenu.draw(canvas, contextMenu.isActive());

            if (!contextMenu.isActive()) {
                contextMenu = null;
            }
        }
    }

    /**
     * 选中图片元素并为其建立选择框
     * 
     * @param image
     *            要选中的图片元素
     * @param rect
     *            选择框的边界
     * @param angle
     *            选择框的初始角度
     */
    public void attachImage(ImageElement image, Rect rect, float angle) {
        selectedImage = image;
        // Transforms change only the copy; selectedImage stays as the page's element until a
        // change is recorded.
        imageSource = selectedImage.copy();

        // Activate bounding box selection
        selection = new Selection(rect, angle);
        selection.setListener(this);
        selection.setSelected(true);

        // 把最新的变换矩阵保存到数据中
        selectedImage.setFrameMatrix(selection.getFrameMatrix());
        // Both start with the selection's initial frame matrix, so they begin identical.
        imageSource.setFrameMatrix(selection.getFrameMatrix());
    }

    @Override
    public void onTransform(Selection source, SelectionAction action) {
        if (imageSource != null) {
            // 绑定新的活动变换矩阵
            imageSource.setTransformMatrix(selection.getTransformMatrix());

            // 更新图片大小
            Rect rect = selection.getBounds();
            imageSource.setBounds(rect.left, rect.top, rect.right, rect.bottom);

            // 更新绑定框矩阵
            imageSource.setFrameMatrix(selection.getFrameMatrix());
        }
    }

    private boolean hitTestImage(float x, float y) {
        LinkedList<Element> e = getPage().elements;

        // Iterates from the end so later list entries are tested before earlier ones when images
        // overlap.
        for (int i = e.size() - 1; i >= 0; i--) {
            Element element = e.get(i);

            if (element.getOwner() == ToolType.IMAGE) {
                ImageElement imageElement = (ImageElement) element;

                if (imageElement.contains(x, y)) {
                    selectedImage = imageElement;
                    imageSource = selectedImage.copy();

                    getPage().draw(view.bufferCanvas);
                    view.invalidate();

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Copies the page's element list into a new array, leaving the list itself untouched.
     */
    private Element[] getElements() {
        LinkedList<Element> e = getPage().elements;
        Element[] elements = new Element[e.size()];

        for (int i = 0; i < e.size(); i++) {
            elements[i] = e.get(i);
        }

        return elements;
    }

    private Element[] replaceImageInList(ImageElement target, ImageElement source) {
        // 将列表中的 target 替换为 source
        LinkedList<Element> e = getPage().elements;
        Element[] elements = new Element[e.size()];

        for (int i = 0; i < e.size(); i++) {
            elements[i] = e.get(i);

            // Matches by equals and swaps in every matching entry; only the array changes, not the
            // page list.
            if (elements[i].equals(target)) {
                elements[i] = source;
            }
        }

        return elements;
    }
}
