package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * A movable, scalable and rotatable frame around a selected element, reporting its changes as
 * selection actions.
 */
public class Selection extends RotatableBox {

    public enum SelectionAction {
        MOVE, SCALE, ROTATE, END
    }

    public interface SelectionListener {
        void onTransform(Selection source, SelectionAction action);
    }

    private final Rect initialRect;
    private SelectionListener selectionListener;
    private boolean selected = false;

    public Selection(Rect rect, float angle) {
        super(rect, angle);
        initialRect = new Rect(rect);
        super.setListener(new OnTransformListener() {
            @Override
            public void onTransform(RotatableBox box, TransformType type) {
                if (selectionListener != null) {
                    selectionListener.onTransform(Selection.this, SelectionAction.valueOf(type.name()));
                }
            }
        });
    }

    public void setListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * An unselected frame takes no events.
     */
    public boolean onTouch(MotionEvent event) {
        return selected && onTouchEvent(event);
    }

    /**
     * True when the event lies on the frame or within a handle's reach of it.
     */
    public boolean acceptsEvent(MotionEvent event) {
        Point pivot = getPivot();
        float[] p = {event.getX(), event.getY()};
        Matrix back = new Matrix();
        back.setRotate(-getAngle(), pivot.x, pivot.y);
        back.mapPoints(p);
        Rect reach = new Rect(getRect());
        reach.top = Math.min(reach.top, pivot.y);
        reach.inset(-touchSlop, -touchSlop);
        return selected && reach.contains((int) p[0], (int) p[1]);
    }

    public Rect getBounds() {
        return getRect();
    }

    /**
     * The rotation of the frame about its pivot.
     */
    public Matrix getFrameMatrix() {
        Matrix m = new Matrix();
        m.setRotate(getAngle(), getPivot().x, getPivot().y);
        return m;
    }

    /**
     * Maps the frame as it was made onto the frame as it is now.
     */
    public Matrix getTransformMatrix() {
        Matrix m = new Matrix();
        m.setRectToRect(new RectF(initialRect), new RectF(getRect()), Matrix.ScaleToFit.FILL);
        return m;
    }
}
